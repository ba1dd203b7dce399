/*
 * Holds one playlist and a callback, so invoking it passes that playlist to onPlaylistClick.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Playlist

internal class PlaylistClickAction(private val onPlaylistClick: (Playlist) -> Unit, private val playlist: Playlist) : Function0<Unit> {
    override fun invoke() {
        onPlaylistClick(playlist)
    }
}
