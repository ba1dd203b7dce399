/*
 * Maps an index to a key by reading items there, then applying key.
 */
package com.renmerix.music.ui.screens

private class ItemKeyAt(private val key: ((Any?) -> Any), private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }

}
