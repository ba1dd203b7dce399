/*
 * Returns null for any item, giving every list item the same content type.
 */
package com.renmerix.music.ui.screens

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
