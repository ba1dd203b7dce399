/*
 * The compact player drawn above the tab bar while a song is loaded: cover, title and artist, a
 * thin progress line, play/pause and next. A tap anywhere else on the bar opens the full player.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyDockBg
import com.renmerix.music.ui.theme.MelodyGlassBorder
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyOnPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary

/**
 * Song, playing state and progress all come in as parameters, and play/pause and opening the full
 * player go back through callbacks, so the caller owns that state. Next is the exception: it calls
 * MelodyPlayerManager.next directly. The bar's own clickable covers everything except the play box
 * and the next button, which consume their taps first.
 */
@Composable
fun MiniPlayerBar(
    song: Song,
    isPlaying: Boolean,
    progressMs: Long,
    durationMs: Long,
    onPlayPause: () -> Unit,
    onOpenFullPlayer: () -> Unit
) {
    // For example, 30000 of 120000 ms gives 0.25. A zero duration gives 0 instead of dividing by
    // zero, and a position past the end is clamped to 1.
    val fraction = if (durationMs > 0) (progressMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    val shape = RoundedCornerShape(22.dp)
    // The clip is applied before background and clickable, so the fill and the touch ripple stay
    // inside the rounded shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .clip(shape)
            .background(MelodyDockBg)
            .border(0.75.dp, MelodyGlassBorder, shape)
            .clickable(onClick = onOpenFullPlayer)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The cover image is cropped to fill the rounded 42 dp square.
            AsyncImage(
                model = song.getFullCoverUrl(),
                contentDescription = song.title,
                modifier = Modifier.size(42.dp).clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(10.dp))
            // The weight gives the text whatever width is left, and one line with an ellipsis
            // keeps the bar's height fixed.
            Column(modifier = Modifier.weight(1f)) {
                Text(song.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(song.artist, color = MelodyTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // This Box has its own clickable, so a tap on it toggles playback instead of opening
            // the full player.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(MelodyPrimary)
                    .clickable(onClick = onPlayPause),
                contentAlignment = Alignment.Center
            ) {
                // The icon and its description both follow isPlaying, so screen readers announce
                // the action a tap will take.
                Icon(
                    if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    tint = MelodyOnPrimary,
                    modifier = Modifier.size(20.dp)
                )
            }
            // The content is the one stored lambda in MiniPlayerBarSingletons, so every
            // recomposition passes the same instance.
            @Suppress("UNCHECKED_CAST")
            IconButton(
                onClick = { MelodyPlayerManager.next() },
                content = MiniPlayerBarSingletons.nextIcon as @Composable () -> Unit
            )
        }
        // A 2 dp track spans the full width; the inner Box fills the fraction of it that has been
        // played.
        Box(modifier = Modifier.fillMaxWidth().height(2.dp).background(Color(0x22FFFFFF))) {
            // fillMaxWidth(fraction) makes the filled width equal to the played share, so 0.25
            // fills a quarter of the track.
            Box(modifier = Modifier.fillMaxWidth(fraction).fillMaxHeight().background(MelodyPrimary))
        }
    }
}
