/*
 * Stateless click handler that flips shuffle on the shared player manager.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.player.MelodyPlayerManager

object ShuffleToggleAction : () -> Unit {
    override fun invoke() = MelodyPlayerManager.toggleShuffle()
}
