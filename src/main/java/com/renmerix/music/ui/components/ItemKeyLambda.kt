/*
 * Maps an index to a key by looking up that item and passing it to the key function; an index
 * outside the list throws.
 */
package com.renmerix.music.ui.components

class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item: Any? = items[index]
        return key.invoke(item)
    }
}
