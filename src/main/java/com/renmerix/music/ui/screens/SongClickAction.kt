/*
 * Packs a song and the list it was picked from into a no-argument callback that passes both to
 * onSongClick.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

private class SongClickAction(
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val song: Song,
    private val filteredSongs: List<Song>
) : () -> Unit {
    override fun invoke() {
        onSongClick(song, filteredSongs)
    }
}
