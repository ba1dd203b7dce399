/*
 * Turns an item-to-content-type function into an index lookup over items; an index outside items
 * throws.
 */
package com.renmerix.music.ui.screens

// Maps a list index to the content type of the item at that index.
class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
