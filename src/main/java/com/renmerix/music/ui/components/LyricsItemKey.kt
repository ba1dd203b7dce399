/*
 * Adapts a key function taking index and line into an index-only key lookup.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.data.model.LyricLine

internal class LyricsItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<LyricLine>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
