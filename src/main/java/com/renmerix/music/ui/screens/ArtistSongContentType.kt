/*
 * Gives the lazy list a content-type lookup; out-of-range indexes still throw from songs[index].
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

// Songs share a single (null) content type
internal fun artistSongContentType(songs: List<Song>): (Int) -> Any? {
    return { index ->
        songs[index]
        null
    }
}
