/*
 * Gives each lyric item a content type by index, and that type is always null.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.data.model.LyricLine

internal class LyricsContentType(
    private val items: List<LyricLine>
) : (Int) -> Any? {
    // Every item shares the null content type; the lookup only checks the index.
    override fun invoke(i: Int): Any? {
        // An index outside the list throws here.
        items[i]
        return null
    }
}
