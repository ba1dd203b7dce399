/*
 * Key function that returns null for every item, whatever is passed.
 */
package com.renmerix.music.ui.screens

internal object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
