/*
 * Play callback that passes the top result song together with the full search results list to
 * onSongClick.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal class TopResultPlayAction(
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val topResult: Song,
    private val searchResults: List<Song>
) : () -> Unit {
    override fun invoke() {
        onSongClick(topResult, searchResults)
    }

}
