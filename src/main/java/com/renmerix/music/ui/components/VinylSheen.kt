/*
 * Paints a band of swept highlight over the disc to suggest reflected light.
 */
package com.renmerix.music.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal val VinylSheen: DrawScope.() -> Unit = {
    val center = Offset(size.width / 2f, size.height / 2f)
    val outer = size.width / 2f
    drawCircle(
        brush = Brush.sweepGradient(
            0.00f to Color.Transparent,
            0.07f to Color(0x28FFFFFF),
            0.14f to Color.Transparent,
            0.50f to Color.Transparent,
            0.57f to Color(0x20FFFFFF),
            0.64f to Color.Transparent,
            1.00f to Color.Transparent,
            center = center
        ),
        radius = outer * 0.96f,
        center = center,
        style = Stroke(width = outer * 0.54f)
    )
}
