/*
 * Turns an item-based contentType function into an index-based one over items.
 */
package com.renmerix.music.ui.screens

private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }

}
