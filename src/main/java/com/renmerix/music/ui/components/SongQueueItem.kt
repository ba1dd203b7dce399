/*
 * Draws one row of the upcoming queue as a rounded, translucent card with cover art, a title, an
 * artist-and-duration line and a remove button. FullPlayerSheet's queue tab passes the actions: a
 * tap plays the song within the current queue, and remove asks the player manager to drop it.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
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
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary

/** One row of the upcoming queue: tap plays the song within the queue, the button removes it. */
@Composable
internal fun QueueItem(song: Song, index: Int, onClick: () -> Unit, onRemove: () -> Unit) {
    // Clip comes before background and clickable, so the fill and the touch ripple both keep the
    // 16 dp rounded corners, and padding comes after clickable so the whole card is tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0x10FFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = song.getFullCoverUrl(), contentDescription = song.title,
            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column all the width left after the cover and the button, so
        // long titles ellipsize instead of pushing the button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(song.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${song.artist} · ${song.getFormattedDuration()}", color = melodyTextSecondary, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onRemove, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Default.Close, "Remove", tint = melodyTextSecondary, modifier = Modifier.size(16.dp))
        }
    }
}
