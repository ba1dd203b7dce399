/*
 * Advances playback to the next track by delegating to the player manager.
 */
package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppNext {
    operator fun invoke() {
        MelodyPlayerManager.next()
    }
}
