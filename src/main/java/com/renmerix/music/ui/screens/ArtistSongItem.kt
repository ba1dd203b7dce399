/*
 * Builds the per-index song-row lambda; clicks pass the tapped song plus artistSongs to
 * onSongClick.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.renmerix.music.data.model.Song

internal fun artistSongItemContent(
    songs: List<Song>,
    currentSong: State<Song?>,
    isPlaying: State<Boolean>,
    onSongClick: (Song, List<Song>) -> Unit,
    artistSongs: List<Song>,
): @Composable LazyItemScope.(Int) -> Unit {
    return { index ->
        val song = songs[index]
        // The displayed number is index + 1. A row counts as current only when its song id matches
        // and isPlaying is true.
        ArtistTrackRow(
            index = index + 1,
            song = song,
            isCurrentSong = currentSong.value?.id == song.id && isPlaying.value,
            onClick = { onSongClick(song, artistSongs) },
        )
    }
}
