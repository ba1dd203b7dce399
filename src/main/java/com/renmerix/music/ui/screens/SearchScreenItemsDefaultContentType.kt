/*
 * Returns null as the content type for every song, whatever it holds.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal object SearchScreenItemsDefaultContentType : (Song) -> Nothing? {
    override fun invoke(
        song: Song,
    ): Nothing? = null
}
