/*
 * Maps an index to a key by reading items there, then applying key.
 */
package com.renmerix.music.ui.screens

private class ItemKeyAt(private val key: ((Any?) -> Any), private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        val item = items[p1]
        return key(item)
    }

}
