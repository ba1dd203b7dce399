/*
 * Renders one artist tile in a lazy list. It reads the artist name at index, looks up that
 * artist's profile, and shows the profile image or a fallback as a bordered circle above the name.
 * Tapping anywhere on the 86dp column passes the name to onArtistClick. Only imageUrl is read from
 * the profile.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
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

import com.renmerix.music.ui.theme.MelodyGlassBorder as melodyGlassBorder

@Composable
internal fun LazyItemScope.ArtistCardItem(items: List<String>, index: Int, onArtistClick: (String) -> Unit) {
    // index must lie within items or this throws; the name is both the click payload and the
    // image's content description.
    val artist = items[index]
    // An artist with no entry gives null here, which selects the fallback image below.
    val profile = ARTIST_PROFILES[artist]
    Column(
        modifier = Modifier
            .width(86.dp)
            .clickable { onArtistClick(artist) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Artists without a profile fall back to a default avatar
        val imageUrl = profile?.imageUrl
            ?: "https://media.example/covers/the-weeknd-avatar.jpg"
        // Crop fills the 78dp circle and trims the overflow, so non-square images are not
        // letterboxed.
        AsyncImage(
            model = imageUrl,
            contentDescription = artist,
            modifier = Modifier
                .size(78.dp)
                .clip(CircleShape)
                .border(1.dp, melodyGlassBorder, CircleShape),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(8.dp))
        // One line with an ellipsis keeps long names within the 86dp column.
        Text(
            text = artist,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
