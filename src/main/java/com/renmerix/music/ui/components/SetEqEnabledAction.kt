/*
 * Forwards the switch's boolean straight to the player manager, with no local state or checks.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.player.MelodyPlayerManager

// Switch callback that turns the equalizer on or off.
internal object SetEqEnabledAction : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        MelodyPlayerManager.setEqEnabled(enabled)
    }
}
