/*
 * Shows a song's cover image, cropped to a circle, above a row of animated bars. One infinite
 * transition animates a phase angle, and the Canvas reads that phase on every frame. While
 * isPlaying is true, each bar's height comes from two sine and cosine waves of the phase, shifted
 * by the bar's index and scaled by an envelope that is tallest in the centre. When paused, the
 * bars sink to a short fixed arch, though the phase keeps running.
 */
package com.renmerix.music.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renmerix.music.data.model.Song
import com.renmerix.music.ui.theme.melodyPrimary
import com.renmerix.music.ui.theme.melodyPrimaryLight
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Circular artwork above a spectrum visualizer that pulses when playing
 */
@Composable
fun WaveformAuraView(song: Song, isPlaying: Boolean) {
    val infiniteTransition = rememberInfiniteTransition(label = "studio_spectrum")
    // Sweeps linearly from 0 to 2π every 2200 ms and then restarts from 0, giving the waves below
    // one full turn per cycle.
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * Math.PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "spectrum_phase"
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Circular cover artwork
        coil.compose.AsyncImage(
            model = song.fullCoverUrl,
            contentDescription = song.title,
            modifier = Modifier
                .fillMaxWidth(0.56f)
                .aspectRatio(1f)
                .shadow(22.dp, CircleShape)
                .clip(CircleShape)
                .border(1.5.dp, melodyPrimary.copy(alpha = 0.45f), CircleShape),
            contentScale = androidx.compose.ui.layout.ContentScale.Crop
        )

        // Spectrum visualizer
        Canvas(modifier = Modifier.fillMaxWidth(0.9f).height(62.dp)) {
            val barCount = 28
            // Each bar gets a slot of width/28, and the bar fills 48% of that slot, leaving a gap
            // between bars.
            val barWidth = size.width / barCount.toFloat() * 0.48f
            val maxBarHeight = size.height * 0.88f

            for (i in 0 until barCount) {
                // The envelope peaks at the centre index 13.5. For i=13 it is 1 − (0.5/14)·0.65 ≈
                // 0.98, and for i=0 it is 1 − (13.5/14)·0.65 ≈ 0.37.
                val angleFactor = 1f - (abs(i - ((barCount - 1) / 2f)) / (barCount / 2f)) * 0.65f
                val displacement = angleFactor.coerceAtLeast(0.22f)

                val barHeight = if (isPlaying) {
                    // Simulated live audio spectrum phase mapping
                    val wave1 = sin(phase + i * 0.45f) * 0.5f + 0.5f
                    // The per-index offsets differ from wave1's, so neighbouring bars move out of
                    // step. Both waves are mapped into the range 0 to 1.
                    val wave2 = cos(phase * 1.5f - i * 0.3f) * 0.5f + 0.5f
                    // The weights add up to 1, so combined also stays within 0 to 1.
                    val combined = (wave1 * 0.6f + wave2 * 0.4f)
                    ((combined * maxBarHeight * displacement) + 8f).coerceAtMost(maxBarHeight)
                } else {
                    // When paused, heights run from about 3.7 px at the edges to 9.8 px at the
                    // centre.
                    displacement * 10f
                }

                // This is the slot's left edge plus half the unused space in the slot, which
                // centres the bar within it.
                val xOffset = (i * (size.width / barCount.toFloat())) + (size.width / barCount.toFloat() - barWidth) / 2f

                // The gradient runs from this bar's own top to the bottom of the canvas, so every
                // bar shows the whole gradient whatever its height. A corner radius of half the
                // bar width rounds the ends into pills.
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            melodyPrimaryLight,
                            Color(0x55A855F7)
                        ),
                        startY = size.height - barHeight,
                        endY = size.height
                    ),
                    topLeft = Offset(xOffset, size.height - barHeight),
                    size = androidx.compose.ui.geometry.Size(barWidth, barHeight),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth / 2f, barWidth / 2f)
                )
            }
        }
    }
}
