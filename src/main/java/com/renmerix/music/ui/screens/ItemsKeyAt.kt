/*
 * Maps an index to key(items[index]); an index outside the list throws.
 */
package com.renmerix.music.ui.screens

class ItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return key(items[index]) }
}
