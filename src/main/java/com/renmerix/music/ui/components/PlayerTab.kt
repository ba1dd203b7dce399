/*
 * Enumerates three player tabs in declaration order: queue, playing and lyrics.
 */
package com.renmerix.music.ui.components

internal enum class PlayerTab {
    QUEUE,
    PLAYING,
    LYRICS
}
