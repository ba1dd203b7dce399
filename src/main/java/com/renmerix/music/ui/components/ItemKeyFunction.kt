/*
 * Adapts a (position, song) key function into an index-only one over a fixed queue.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.data.model.Song

/** Creates a stable item-key function bound to a specific queue list. */
private fun ItemKeyFunction(key: (Int, Song) -> Any, queue: List<Song>): (Int) -> Any {
    return { index -> key(index, queue[index]) }
}
