/*
 * Function object that maps a Song to its id as a Long.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal object SongIdSelector : (Song) -> Long {
    override fun invoke(song: Song): Long {
        return song.id
    }
}
