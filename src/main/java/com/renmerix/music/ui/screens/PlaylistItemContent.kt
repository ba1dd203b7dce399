/*
 * Draws one playlist row of a lazy list by index, looking up that playlist's tracks in
 * playlistTracksMap by id and working out whether it holds the current song. Tapping the row opens
 * the playlist; its play button is PlaylistPlayAction.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PlaylistItemContent(
    private val items: List<com.renmerix.music.data.model.Playlist>,
    private val playlistTracksMap: Map<Long, List<com.renmerix.music.data.model.Song>>,
    private val onPlaylistClick: (com.renmerix.music.data.model.Playlist) -> Unit,
    private val currentSong: androidx.compose.runtime.State<com.renmerix.music.data.model.Song?>,
    private val isPlaying: androidx.compose.runtime.State<Boolean>,
    private val onSongClick: (com.renmerix.music.data.model.Song, List<com.renmerix.music.data.model.Song>) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val playlist = items[index]
        // A playlist with no entry in the map is treated as having no tracks.
        val playlistTracks = playlistTracksMap[playlist.id].orEmpty()
        // A playlist is active when the current song's id matches any of its listed tracks; with
        // no current song it is never active.
        val isActive = currentSong.value != null && playlistTracks.any { it.id == currentSong.value?.id }
        // The declared total takes precedence, and only when it is null is the count of loaded
        // tracks used.
        val totalSongs = playlist.totalSongs ?: playlistTracks.size
        EditorialPlaylistRow(
            playlist = playlist,
            songCount = totalSongs,
            isActive = isActive,
            isPlaying = isActive && isPlaying.value,
            onRowClick = PlaylistClickAction(onPlaylistClick, playlist),
            onPlayClick = PlaylistPlayAction(isActive, playlistTracks, onSongClick, onPlaylistClick, playlist),
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
        )
    }
}
