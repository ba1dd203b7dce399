/*
 * Pairs one line of lyric text with its time in milliseconds.
 */
package com.renmerix.music.data.model

data class LyricLine(
    val timeMs: Long,
    val text: String
)
