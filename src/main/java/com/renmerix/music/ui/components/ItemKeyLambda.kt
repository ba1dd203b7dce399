/*
 * Maps an index to a key by looking up that item and passing it to the key function; an index
 * outside the list throws.
 */
package com.renmerix.music.ui.components

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
