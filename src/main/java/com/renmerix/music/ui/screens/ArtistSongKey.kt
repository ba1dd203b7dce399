/*
 * Lets a lazy list compute each song's key from its index alone.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

// Adapts an (index, song) key function to the index-based key lookup of the lazy list
internal fun artistSongKey(songs: List<Song>, key: (Int, Song) -> Any): (Int) -> Any {
    return { index -> key(index, songs[index]) }
}
