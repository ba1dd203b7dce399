/*
 * Adapts a key function taking index and lyric line into an index-only lookup.
 */
package com.renmerix.music.ui.components

internal class PlainLyricsItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
