/*
 * Draws one row of the upcoming queue as a rounded, translucent card with cover art, a title, an
 * artist-and-duration line and a remove button. Tapping the row hands the song and the current
 * queue list to the player manager. The remove button asks the manager to drop the song by its id.
 * The queue comes in as a State and is read inside the click lambda, so a tap always plays against
 * the list held at tap time rather than the one present when the row was composed.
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
import com.renmerix.music.ui.theme.melodyTextSecondary

/** One row of the upcoming queue: tap plays the song within the queue, the button removes it. */
@Composable
private fun SongQueueItem(song: Song, queueDelegate: State<List<Song>>) {
    // Clip comes before background and clickable, so the fill and the touch ripple both keep the
    // 16 dp rounded corners, and padding comes after clickable so the whole card is tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0x10FFFFFF))
            .clickable { MelodyPlayerManager.playSong(song, queueDelegate.value) }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = song.fullCoverUrl, contentDescription = song.title,
            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column all the width left after the cover and the button, so
        // long titles ellipsize instead of pushing the button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(song.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${song.artist} · ${song.formattedDuration}", color = melodyTextSecondary, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = { MelodyPlayerManager.removeFromQueue(song.id) }, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Default.Close, "Remove", tint = melodyTextSecondary, modifier = Modifier.size(16.dp))
        }
    }
}
