/*
 * Builds each playlist's lazy-list key as "hero_" followed by its id.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Playlist

internal object PlaylistHeroKey : (Int, Playlist) -> Any {
    override fun invoke(index: Int, playlist: Playlist): Any = "hero_${playlist.id}"
}
