/*
 * A no-argument callback that reports its song plus the list read from songs at call time, not at
 * construction.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState
import com.renmerix.music.data.model.Song

internal class SongClickAction(
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val song: Song,
    private val songs: MutableState<List<Song>>,
) : () -> Unit {
    override fun invoke() {
        onSongClick(song, songs.value)
    }
}
