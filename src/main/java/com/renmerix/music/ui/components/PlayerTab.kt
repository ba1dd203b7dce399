/*
 * Enumerates three player tabs in declaration order: queue, playing and lyrics.
 */
package com.renmerix.music.ui.components

private enum class PlayerTab {
    QUEUE,
    PLAYING,
    LYRICS
}
