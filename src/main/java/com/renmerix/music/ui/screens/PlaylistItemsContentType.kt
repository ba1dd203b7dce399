/*
 * Turns a per-playlist content-type lambda into a lookup by index over a fixed playlist list.
 */
package com.renmerix.music.ui.screens

class PlaylistItemsContentType(
    private val contentType: (com.renmerix.music.data.model.Playlist) -> Any?,
    private val items: List<com.renmerix.music.data.model.Playlist>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
