/*
 * Turns a per-playlist key lambda into a lookup by index over a fixed playlist list.
 */
package com.renmerix.music.ui.screens

class PlaylistItemsKey(
    private val key: (com.renmerix.music.data.model.Playlist) -> Any,
    private val items: List<com.renmerix.music.data.model.Playlist>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
