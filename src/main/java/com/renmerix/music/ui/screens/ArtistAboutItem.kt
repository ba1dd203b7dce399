/*
 * Builds the content lambda for one lazy-list item that shows an artist's About section: a
 * heading, then a card whose header image is overlaid with a dark gradient and the artist's rank,
 * monthly listener text and bio. The outer function only captures the profile, and nothing is
 * composed until the lazy list invokes the returned lambda. Every value is shown exactly as stored
 * on ArtistProfile, with no formatting.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renmerix.music.ui.theme.MelodySurface
import com.renmerix.music.ui.theme.MelodyTextSecondary

// ── About card ───────────────────────────────────────────────────────────────

internal fun artistAboutItem(profile: ArtistProfile): @Composable LazyItemScope.() -> Unit {
    // Runs inside LazyItemScope each time the list composes this item, so the profile captured
    // above is read at that point.
    return {
        Spacer(Modifier.height(28.dp))
        Text(
            "About", color = Color.White, fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        val shape = RoundedCornerShape(16.dp)
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = MelodySurface),
        ) {
            // Children are drawn in order: the image at the back, the gradient over it, and the
            // text column on top. The fixed 200 dp height bounds all three layers.
            Box(modifier = Modifier.fillMaxWidth().height(200.dp)) {
                AsyncImage(
                    model = profile.imageUrl, contentDescription = profile.name,
                    contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize(),
                )
                // Darkens the image towards the bottom so the text stays readable
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color(0xCC181818), MelodySurface)
                        )
                    )
                )
                // Anchored bottom-left so the text sits on the darkest part of the gradient, which
                // ends in the card's own surface color.
                Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(
                        profile.rank, color = Color.White, fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        profile.monthlyListeners, color = MelodyTextSecondary, fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(6.dp))
                    // Three lines with an ellipsis keep long bios from growing the column far past
                    // the fixed-height box.
                    Text(
                        profile.bio, color = MelodyTextSecondary, fontSize = 12.sp, maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        Spacer(Modifier.height(180.dp))
    }
}
