/*
 * Draws a record-player graphic for one song and animates it from the isPlaying flag. An endless
 * 10.5-second clock turns the disc, its grooves and its cover-art label together. A spring moves
 * the tonearm between rest and the record. The static rim, the spindle rings and the centre hole
 * sit outside the rotating layer, so only the disc and label turn. The arm is drawn in its own
 * fixed-size canvas, and everything in it is laid out in dp converted to pixels.
 */
package com.renmerix.music.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renmerix.music.data.model.Song

// Draws the vinyl turntable: a spinning record, its cover art and the tonearm.
@Composable
fun VinylTurntableView(song: Song, isPlaying: Boolean) {
    // The transition runs whether or not the song is playing. The disc only uses the angle while
    // isPlaying is true and shows 0° otherwise, so on resume it jumps to wherever the clock has
    // reached.
    val infiniteTransition = rememberInfiniteTransition(label = "vinyl_spin")
    // With linear easing and a restart from 0 to 360, the speed stays constant: one turn every
    // 10.5 s, about 5.7 turns a minute, with no visible seam at the wrap.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 10500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = "vinyl_angle"
    )

    // Tonearm swing (20° onto the record while playing / 0° at rest)
    val armRotation by animateFloatAsState(
        targetValue = if (isPlaying) 20f else 0f,
        animationSpec = spring(
            dampingRatio = 0.78f,
            stiffness = 50f
        ), label = "tonearm_angle"
    )

    // This square takes 86% of the available width, and the disc inside takes 86% of that. The
    // record therefore spans about 74% of the width, which leaves the corner margin the tonearm
    // overlaps.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.86f)
            .aspectRatio(1f),
        contentAlignment = Alignment.Center
    ) {
        // 💿 VINYL RECORD OUTER BEZEL & DISK RIM
        Box(
            modifier = Modifier
                .fillMaxSize(0.86f)
                .shadow(28.dp, CircleShape)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(
                        colors = listOf(Color(0xFF3F3F46), Color(0xFF18181B), Color(0xFF0B0B0F))
                    )
                )
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // 🎵 SPINNING TEXTURE LAYER (Vinyl Disk + Track Label)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .rotate(if (isPlaying) rotation else 0f)
                    .clip(CircleShape)
                    .background(Color(0xFF0C0C0E)),
                contentAlignment = Alignment.Center
            ) {
                // Very low opacity concentric grooved rings for realism
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Ring radii grow in equal steps from the centre. For example, a 280 px canvas
                    // gives a 20 px step and radii of 20, 40, 60 px and so on. The stroke widths
                    // here are raw pixels, so they do not scale with density.
                    val radiusStep = size.minDimension / 14f
                    // The alpha byte 0x06 is about 2% opacity, which keeps the rings barely
                    // visible against the near-black disc.
                    for (i in 1..14) {
                        drawCircle(
                            color = Color(0x06FFFFFF),
                            radius = radiusStep * i,
                            style = Stroke(width = 0.8f)
                        )
                    }
                }

                // Album Cover Track label
                Box(
                    modifier = Modifier
                        .fillMaxSize(0.37f)
                        .clip(CircleShape)
                        .border(2.dp, Color(0xCC000000), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Coil loads the cover from fullCoverUrl and crops it to fill the round label.
                    // Because the label sits inside the rotated box, the artwork spins with the
                    // grooves.
                    AsyncImage(
                        model = song.fullCoverUrl,
                        contentDescription = song.title,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // Central Spindle / Pivot Pin
            Canvas(modifier = Modifier.fillMaxSize()) {
                // This canvas is outside the rotating box, so these rings stay still while the
                // disc turns. The 0.25 ring, at half the disc radius, falls outside the label,
                // whose radius is 0.185 of the size. The 0.12 ring falls inside the label.
                drawCircle(
                    color = Color(0x30FFFFFF),
                    radius = size.minDimension * 0.25f,
                    style = Stroke(width = 1.2f)
                )
                // The fainter inner ring is half the alpha of the outer one and about half its
                // radius.
                drawCircle(
                    color = Color(0x18FFFFFF),
                    radius = size.minDimension * 0.12f,
                    style = Stroke(width = 0.8f)
                )
            }

            // Content Inner Central Hole
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF0B0B0F))
                    .border(1.dp, Color(0x33FFFFFF), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // An 8 dp cap sits centred in the 16 dp hole. It uses a light-to-dark radial
                // gradient to read as a polished metal spindle.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFFF4F4F5),
                                    Color(0xFF71717A),
                                    Color(0xFF27272A)
                                )
                            )
                        )
                )
            }
        }

        // 🪶 TONEARM (anchored at the top end corner)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 6.dp, end = 2.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            // The canvas is a fixed 96 × 196 dp, and its drawing coordinates below assume that
            // size. TransformOrigin is fractional, so the pivot lies at about 73 dp by 37 dp. The
            // tube, drawn around x 21–47 dp, therefore swings below and to the left of that point.
            Canvas(
                modifier = Modifier
                    .size(96.dp, 196.dp)
                    .graphicsLayer {
                        // Pivot point the arm swings around
                        transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0.76f, 0.19f)
                        // The state is read inside the graphicsLayer block, so spring frames only
                        // update the layer's rotation. Positive rotationZ turns clockwise, which
                        // swings the lower end of the arm left onto the record.
                        rotationZ = armRotation
                    }
            ) {
                // Tone-arm main connector tube with gradient metallic finishes
                drawRoundRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color(0xFF6E7480), Color(0xFFC5CCDB), Color(0xFF9AA2B1))
                    ),
                    topLeft = Offset(21.dp.toPx(), 0f),
                    size = Size(26.dp.toPx(), 75.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(13.dp.toPx(), 13.dp.toPx())
                )

                // Tone-arm central shaft
                drawRoundRect(
                    color = Color(0xFFE2E8F0),
                    topLeft = Offset(32.dp.toPx(), 4.dp.toPx()),
                    size = Size(5.dp.toPx(), 65.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(2.5.dp.toPx(), 2.5.dp.toPx())
                )

                // Mechanical Counter-Balance weight block
                drawRoundRect(
                    color = Color(0xFF3E636B),
                    topLeft = Offset(26.dp.toPx(), 18.dp.toPx()),
                    size = Size(17.dp.toPx(), 23.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(5.dp.toPx(), 5.dp.toPx())
                )
                // This lighter block is inset 3 dp on each side and 2 dp top and bottom inside the
                // darker weight (26+3 = 29, 17−6 = 11; 18+2 = 20, 23−4 = 19), which gives the
                // weight a bevelled edge.
                drawRoundRect(
                    color = Color(0xFF66909A),
                    topLeft = Offset(29.dp.toPx(), 20.dp.toPx()),
                    size = Size(11.dp.toPx(), 19.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(4.dp.toPx(), 4.dp.toPx())
                )

                // Angled head shell
                withTransform({
                    // The pivot sits at the lower end of the shaft, which runs from y 4 to 69 dp
                    // around x 34.5 dp. Both the shell and the brass line are given in unrotated
                    // coordinates and then turned 106° together around that point.
                    rotate(106f, pivot = Offset(34.dp.toPx(), 64.dp.toPx()))
                }) {
                    // This 6 × 35 dp shell starts at y 55 dp, just above the pivot, so after
                    // rotation it hangs off the end of the shaft as the angled head.
                    drawRoundRect(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFFEAB308), Color(0xFFF59E0B))
                        ),
                        topLeft = Offset(32.dp.toPx(), 55.dp.toPx()),
                        size = Size(6.dp.toPx(), 35.dp.toPx()),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(3.dp.toPx(), 3.dp.toPx())
                    )
                    // Brass spring line
                    drawLine(
                        color = Color(0xFFF59E0B),
                        start = Offset(26.dp.toPx(), 10.dp.toPx()),
                        end = Offset(37.dp.toPx(), 58.dp.toPx()),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                }
            }
        }
    }
}
