/*
 * Draws the heading row above the daily playlists: a bold title on the left and a tappable "See
 * all" label on the right that calls onOpenLibrary, then a fixed gap before the next item.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary

@Composable
internal fun LazyItemScope.TopDailyPlaylistsHeader(onOpenLibrary: () -> Unit) {
    // Full width with SpaceBetween pins the title to the left edge and the label to the right
    // edge, both inset 18dp, and CenterVertically lines up their different font sizes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Top daily playlists",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Modifier order matters here: clipping before clickable keeps the press ripple inside the
        // rounded corners, and padding after clickable makes the tap area larger than the text.
        Text(
            "See all",
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onOpenLibrary)
                .padding(horizontal = 6.dp, vertical = 4.dp),
            color = melodyTextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
    Spacer(Modifier.height(10.dp))
}
