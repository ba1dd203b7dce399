/*
 * Draws a tonearm over the disc. The order is a pivot base near the upper right, then an arm
 * curving toward the lower left, then two caps on the pivot, then a small head block near the
 * arm's end. Later shapes paint over earlier ones, so the caps sit on top of the arm. Positions
 * scale with the canvas size, but radii, widths and the block size are fixed pixel values.
 */
package com.renmerix.music.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

private val VinylHighlights: DrawScope.() -> Unit = {
    val cover = 32f
    val x = size.width * 0.76f
    val y = size.height * 0.19f

    drawCircle(
        brush = Brush.radialGradient(
            listOf(Color(0xFF52525B), Color(0xFF18181B)),
            center = Offset(x, y),
            radius = cover
        ),
        radius = cover - 2f,
        center = Offset(x, y)
    )

    val armShadow = Path().apply {
        // The path starts 16 px above the pivot, so the arm's rounded tail shows beyond the caps.
        moveTo(x, y - 16f)
        lineTo(x, y)
        // Both control points keep x close to the pivot, so the arm drops nearly straight before
        // it bends. On a 300 × 300 canvas, the pivot is at (228, 57), the curve ends at (102,
        // 258), and the block's top-left is at (72, 249).
        cubicTo(
            x,
            size.height * 0.48f,
            x + 6f,
            size.height * 0.66f,
            size.width * 0.34f,
            size.height * 0.86f
        )
    }
    drawPath(
        path = armShadow,
        brush = Brush.linearGradient(
            listOf(Color(0xFFF4F4F5), Color(0xFFA1A1AA), Color(0xFFE4E4E7))
        ),
        style = Stroke(width = 6.5f, cap = StrokeCap.Round)
    )
    drawCircle(Color(0xFFE4E4E7), radius = 9f, center = Offset(x, y))
    drawCircle(Color(0xFF18181B), radius = 4.5f, center = Offset(x, y))
    drawRoundRect(
        color = Color(0xFF27272A),
        topLeft = Offset(size.width * 0.24f, size.height * 0.83f),
        size = Size(20f, 32f),
        cornerRadius = CornerRadius(5f, 5f)
    )
}
