/*
 * Turns an item-based contentType function into an index-based one over items.
 */
package com.renmerix.music.ui.screens

private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        val item = items[p1]
        return contentType(item)
    }

}
