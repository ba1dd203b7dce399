/*
 * Maps an index to key of that item; out-of-range indexes throw.
 */
package com.renmerix.music.ui.screens

internal class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
