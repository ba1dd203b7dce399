/*
 * Toggles between playing and paused by delegating to the player manager.
 */
package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppFullPlayerTogglePlay {
    operator fun invoke() {
        MelodyPlayerManager.togglePlay()
    }
}
