/*
 * Passes the first liked song to onSongClick; an empty list makes first() throw
 * NoSuchElementException.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal class PlayFirstSongAction(
    private val onSongClick: (Song) -> Unit,
    private val likedSongs: List<Song>
) : () -> Unit {
    override fun invoke() {
        onSongClick(likedSongs.first())
    }
}
