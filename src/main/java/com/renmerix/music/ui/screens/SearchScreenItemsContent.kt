/*
 * Draws one row of the search list by looking up the song at the given position and showing it as
 * a clickable song item.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renmerix.music.data.model.Song

internal class SearchScreenItemsContent(
    private val items: List<Song>,
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val searchResults: List<Song>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val song = items[index]
        // A click hands onSongClick the tapped song together with searchResults, which can differ
        // from the items list that picked the song.
        SongListItem(
            song = song,
            onClick = { onSongClick(song, searchResults) },
        )
    }
}
