/*
 * Captures one song and hands that same song to onSongClick on every invocation.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

internal class PlaySongAction(
    private val onSongClick: (Song) -> Unit,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        onSongClick(song)
    }
}
