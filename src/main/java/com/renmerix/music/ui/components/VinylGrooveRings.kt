/*
 * Draws seventeen thin concentric stroke circles around the canvas centre to suggest grooves. Each
 * radius scales from half the canvas width.
 */
package com.renmerix.music.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal val VinylGrooveRings: DrawScope.() -> Unit = {
    val center = Offset(size.width / 2f, size.height / 2f)
    val outer = size.width / 2f
    listOf(0.96f, 0.93f, 0.90f, 0.87f, 0.84f, 0.81f, 0.76f, 0.73f, 0.70f,
        0.67f, 0.64f, 0.61f, 0.56f, 0.53f, 0.50f, 0.47f, 0.43f)
        .forEachIndexed { index, scale ->
            drawCircle(
                color = if (index % 3 == 0) Color(0x16FFFFFF) else Color(0x0BFFFFFF),
                radius = outer * scale,
                center = center,
                style = Stroke(width = 1.1f)
            )
        }
}
