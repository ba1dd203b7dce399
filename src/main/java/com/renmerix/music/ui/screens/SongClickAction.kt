/*
 * Packs a song and the list it was picked from into a no-argument callback that passes both to
 * onSongClick. Built from a fixed list, or from a state whose list is read at call time, not at
 * construction.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState
import com.renmerix.music.data.model.Song

internal class SongClickAction(
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val song: Song,
    private val listAtClick: () -> List<Song>
) : () -> Unit {
    constructor(onSongClick: (Song, List<Song>) -> Unit, song: Song, filteredSongs: List<Song>) :
        this(onSongClick, song, { filteredSongs })

    constructor(onSongClick: (Song, List<Song>) -> Unit, song: Song, songs: MutableState<List<Song>>) :
        this(onSongClick, song, { songs.value })

    override fun invoke() {
        onSongClick(song, listAtClick())
    }
}
