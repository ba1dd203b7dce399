/*
 * Key lookup that ignores its argument and returns null for every item.
 */
package com.renmerix.music.ui.screens

// Default for a list item lookup: always yields null.
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
