/*
 * Returns the id of the Song it is given, as a plain function value.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal object SongIdSelector : (Song) -> Long {
    override fun invoke(it: Song): Long {
        return it.id
    }
}
