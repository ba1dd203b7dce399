/*
 * Ignores its argument and always returns null, whatever item it receives.
 */
package com.renmerix.music.ui.screens

object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? { return null }
}
