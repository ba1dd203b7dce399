/*
 * Maps a list position to a key by applying key to the song at that position in items.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal class SearchScreenItemsKey(
    private val key: (Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    /**
     * An index outside items throws instead of returning a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
