/*
 * Passes a playback position, as a Long, to the player manager's seek.
 */
package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppSeekTo {
    operator fun invoke(position: Long) {
        MelodyPlayerManager.seekTo(position)
    }
}
