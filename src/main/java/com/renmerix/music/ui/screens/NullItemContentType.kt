/*
 * A content-type lambda that returns null for every item.
 */
package com.renmerix.music.ui.screens

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
