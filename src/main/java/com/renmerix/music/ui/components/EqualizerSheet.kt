/*
 * The equalizer panel the full player lays over itself: on/off (SetEqEnabledAction), the preset
 * chips (PresetChipsContent) and one slider per band (EqBandChangeAction). A tap on the dimmed
 * area above the panel, or Done, closes it.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyCardSolid
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary

/**
 * The three manager flows are collected as State objects, and the objects themselves, not their
 * values, are handed to the chip and slider handlers, so those handlers read the values current at
 * the moment of the tap. Each change goes through MelodyPlayerManager, which clamps it and emits a
 * new list, and the recomposition then moves the slider. The outer Box takes taps on the scrim,
 * while the panel swallows its own taps.
 */
@Composable
internal fun EqualizerSheet(onDismiss: () -> Unit) {
    val eqEnabled = MelodyPlayerManager.eqEnabled.collectAsState()
    val currentPreset = MelodyPlayerManager.currentPreset.collectAsState()
    val bands = MelodyPlayerManager.eqBandsDb.collectAsState()
    // The range is symmetric, -12f to 12f.
    val max = MelodyPlayerManager.EQ_MAX_DB.toFloat()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
                .background(MelodyCardSolid)
                .clickable(remember { MutableInteractionSource() }, indication = null) {}
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Equalizer", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Switch(
                    checked = eqEnabled.value,
                    onCheckedChange = SetEqEnabledAction,
                    modifier = Modifier.semantics { contentDescription = "Equalizer on" },
                    colors = SwitchDefaults.colors(checkedTrackColor = MelodyPrimary)
                )
            }
            // currentPreset is read while the chips compose and eqEnabled only when a chip is
            // tapped.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = PresetChipsContent(currentPreset, eqEnabled))
            // bands.value[index] relies on the list being as long as the labels; the presets and
            // setEqBand both keep five entries.
            MelodyPlayerManager.EQ_BAND_LABELS.forEachIndexed { index, label ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(label, color = MelodyTextSecondary, fontSize = 12.sp, modifier = Modifier.width(56.dp))
                    Slider(
                        value = bands.value[index].toFloat(),
                        onValueChange = EqBandChangeAction(index, eqEnabled),
                        valueRange = -max..max,
                        modifier = Modifier.weight(1f).semantics { contentDescription = "$label band" },
                        colors = SliderDefaults.colors(thumbColor = MelodyPrimary, activeTrackColor = MelodyPrimary)
                    )
                    // This shows the stored whole number, not the raw slider position.
                    Text("${bands.value[index]} dB", color = Color.White, fontSize = 12.sp, modifier = Modifier.width(44.dp))
                }
            }
            // Done calls the same onDismiss as the scrim.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                Text("Done", color = MelodyPrimary)
            }
        }
    }
}
