/*
 * Moves playback to the previous track by delegating to the player manager.
 */
package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppPrev {
    operator fun invoke() {
        MelodyPlayerManager.prev()
    }
}
