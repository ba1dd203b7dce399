/*
 * Produces a content-type lookup for queue rows that gives null for every index.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.data.model.Song

/** Creates a content-type function for queue items; no content type is assigned. */
private fun ItemContentTypeFunction(queue: List<Song>): (Int) -> Any? {
    return { index ->
        queue[index]
        null
    }
}
