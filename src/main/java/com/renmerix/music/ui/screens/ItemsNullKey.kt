/*
 * Ignores its argument and always returns null, whatever item it receives.
 */
package com.renmerix.music.ui.screens

object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? { return null }
}
