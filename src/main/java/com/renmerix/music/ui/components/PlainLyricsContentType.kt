/*
 * Returns a null content type for every plain lyric line after reading that entry.
 */
package com.renmerix.music.ui.components

internal class PlainLyricsContentType(
    private val items: List<String>
) : (Int) -> Any? {
    // Every item shares the null content type; the lookup only checks the index.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
