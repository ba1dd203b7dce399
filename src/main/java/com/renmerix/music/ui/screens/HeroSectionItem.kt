/*
 * Renders a titled, horizontally scrolling row of playlist hero cards inside one lazy list item.
 * The order is a bold heading, a spacer, a LazyRow filled by HeroRowContent, and then trailing
 * space. Data and callbacks pass through unchanged. The playback State objects are handed on as
 * they are and are only read inside each row item.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song

@Composable
internal fun LazyItemScope.HeroSectionItem(
    heroPlaylists: List<Playlist>,
    playlistTracksMap: Map<Long, List<Song>>,
    onPlaylistClick: (Playlist) -> Unit,
    isPlaying: State<Boolean>,
    currentSong: State<Song?>,
    onSongClick: (Song, List<Song>) -> Unit,
) {
    Text(
        text       = "Curated & trending",
        color      = Color.White,
        fontSize   = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier   = Modifier.padding(horizontal = 18.dp, vertical = 2.dp)
    )
    Spacer(modifier = Modifier.height(12.dp))
    
    // The 18dp content padding matches the heading's horizontal padding, so the first card lines
    // up with the title. spacedBy adds 12dp only between cards, never before the first or after
    // the last.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        HeroRowContent(
            heroPlaylists, 
            playlistTracksMap, 
            onPlaylistClick, 
            isPlaying, 
            currentSong, 
            onSongClick
        )
    }
    Spacer(modifier = Modifier.height(24.dp))
}
