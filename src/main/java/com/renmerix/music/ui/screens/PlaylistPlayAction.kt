/*
 * Decides what a playlist's play control does: toggles playback when that playlist is active,
 * otherwise plays its first song with all its songs as the list, or opens the playlist when it has
 * none.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal class PlaylistPlayAction(private val isActive: Boolean, private val playlistSongs: List<Song>, private val onSongClick: (Song, List<Song>) -> Unit, private val onPlaylistClick: (Playlist) -> Unit, private val playlist: Playlist) : () -> Unit {
    override fun invoke() {
        if (isActive) {
            MelodyPlayerManager.togglePlay()
        } else if (playlistSongs.isNotEmpty()) {
            onSongClick(playlistSongs.first(), playlistSongs)
        } else {
            onPlaylistClick(playlist)
        }
    }
}
