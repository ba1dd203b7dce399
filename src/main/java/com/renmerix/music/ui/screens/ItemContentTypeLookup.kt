/*
 * Maps an index to contentType of that item; out-of-range indexes throw.
 */
package com.renmerix.music.ui.screens

internal class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
