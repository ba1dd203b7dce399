/*
 * Turns an item-to-key function into an index lookup; an index outside items throws.
 */
package com.renmerix.music.ui.screens

// Maps a list index to the key of the item at that index.
class ItemKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
