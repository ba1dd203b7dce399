/*
 * Turns a playlist into a lazy-list key: its id prefixed with daily_.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Playlist

internal object DailyPlaylistKey : (Playlist) -> Any {
    override fun invoke(playlist: Playlist): Any = "daily_${playlist.id}"
}
