/*
 * Maps a list index to its item's key; out-of-range indices throw.
 */
package com.renmerix.music.ui.screens

private class ItemKeyByIndex(
    private val items: List<Any>,
    private val key: (Any) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
