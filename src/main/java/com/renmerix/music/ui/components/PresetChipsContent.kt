/*
 * Fills a lazy row with one filter chip per entry in the player manager's preset list, and
 * highlights the chip whose name matches the current preset. Tapping a chip applies that preset
 * and switches the equalizer on if it is off, so a chosen preset is always in effect.
 * currentPreset is read while the chips compose, so a change to it redraws the highlight.
 * eqEnabled is read only inside the click handler, so it gives the value at the moment of the tap.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyCard as melodyCard
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary

internal class PresetChipsContent(
    private val currentPreset: State<String>,
    private val eqEnabled: State<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRowScope: LazyListScope) {
        val presets = MelodyPlayerManager.PRESETS
        // With a null key, items are identified by their position in PRESETS.
        lazyRowScope.items(
            items = presets,
            key = null,
            contentType = { null }
        ) { preset ->
            val isActive = currentPreset.value.equals(preset.name, ignoreCase = true)
            FilterChip(
                selected = isActive,
                onClick = {
                    MelodyPlayerManager.applyPreset(preset.name)
                    if (!eqEnabled.value) MelodyPlayerManager.setEqEnabled(true)
                },
                label = {
                    Text(
                        text = preset.name,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = melodyCard,
                    labelColor = melodyTextSecondary,
                    selectedContainerColor = melodyPrimary,
                    selectedLabelColor = melodyOnPrimary,
                ),
            )
        }
    }
}
