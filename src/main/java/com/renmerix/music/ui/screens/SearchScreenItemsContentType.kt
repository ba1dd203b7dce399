/*
 * Maps a list position to a content type by applying contentType to the song at that position.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal class SearchScreenItemsContentType(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {
    /**
     * Null results pass through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
