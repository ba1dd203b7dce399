/*
 * Handles a slider change for one equalizer band: it sends the new level for this band's index and
 * switches the equalizer on if it was off.
 */
package com.renmerix.music.ui.components

import androidx.compose.runtime.State
import com.renmerix.music.player.MelodyPlayerManager

internal class EqBandChangeAction(
    private val index: Int,
    private val eqEnabled: State<Boolean>
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // toInt truncates toward zero, so 3.9 becomes 3 and -2.7 becomes -2.
        val valueDb = value.toInt()
        MelodyPlayerManager.setEqBand(index, valueDb)
        if (!eqEnabled.value) MelodyPlayerManager.setEqEnabled(true)
    }
}
