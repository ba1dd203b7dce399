/*
 * Invokable singleton that toggles play or pause on the shared player manager.
 */
package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppMiniPlayerTogglePlay {
    operator fun invoke() {
        MelodyPlayerManager.togglePlay()
    }
}
