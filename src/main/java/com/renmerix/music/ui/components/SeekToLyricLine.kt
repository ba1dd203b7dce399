/*
 * Invoking this passes the held lyric line's timeMs to onSeekTo.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.data.model.LyricLine

internal class SeekToLyricLine(
    private val onSeekTo: (Long) -> Unit,
    private val line: LyricLine
) : () -> Unit {
    override fun invoke() = onSeekTo(line.timeMs)
}
