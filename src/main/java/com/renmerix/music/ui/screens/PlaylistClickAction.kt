/*
 * Binds one playlist into a no-argument click callback that forwards it to onPlaylistClick.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Playlist

internal class PlaylistClickAction(
    private val onPlaylistClick: (Playlist) -> Unit,
    private val playlist: Playlist
) : () -> Unit {
    override fun invoke() {
        onPlaylistClick(playlist)
    }
}
