/*
 * Turns an item content-type lambda into a lookup by index over a fixed list.
 */
package com.renmerix.music.ui.screens

class ItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
