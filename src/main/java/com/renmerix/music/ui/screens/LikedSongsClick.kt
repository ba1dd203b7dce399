/*
 * With any liked songs, passes the first one and the whole list to onSongClick; with none,
 * switches the sub-view to liked instead.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState
import com.renmerix.music.data.model.Song

internal class LikedSongsClick(
    private val likedSongs: List<Song>,
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val activeSubView: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        if (likedSongs.isNotEmpty()) onSongClick(likedSongs.first(), likedSongs)
        else activeSubView.value = "LIKED"
    }
}
