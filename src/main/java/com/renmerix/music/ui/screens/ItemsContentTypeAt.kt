/*
 * Returns contentType applied to items[index]; an index outside the list throws.
 */
package com.renmerix.music.ui.screens

class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return contentType(items[index]) }
}
