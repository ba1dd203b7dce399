/*
 * The sections HomeScreen's list is built from, each one lazy-list item (or one row of the daily
 * playlists). They join the section parts kept in this package: the greeting and chips
 * (HomeGreetingItem), the hero carousel (HeroSectionItem), the daily playlists header and rows
 * (TopDailyPlaylistsHeader, PlaylistItemContent), the artist cards (ArtistCardItem) and the
 * status placeholder (HomeScreenStatusItem).
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary

/**
 * The top bar, with the app name on the left and the search and liked buttons on the right.
 */
@Composable
internal fun HomeHeader(onOpenSearch: () -> Unit, onOpenLiked: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 18.dp, end = 8.dp, top = 12.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take all free width, which pushes both icons to the end of the
        // row.
        Text("Melody", color = MelodyPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        IconButton(onClick = OpenSearchAction(onOpenSearch)) {
            Icon(Icons.Default.Search, contentDescription = "Search", tint = Color.White)
        }
        IconButton(onClick = OpenLikedAction(onOpenLiked)) {
            Icon(Icons.Default.Favorite, contentDescription = "Liked Songs", tint = Color.White)
        }
    }
}

/**
 * Builds the greeting item from the greeting, the languages and the selected-language state, then
 * invokes it within this item scope. The selection is passed as MutableState, so the item can both
 * read and write it.
 */
@Composable
internal fun LazyItemScope.GreetingSection(greeting: String, selectedLanguage: MutableState<String>, languages: List<String>) {
    with(HomeGreetingItem(greeting, languages, selectedLanguage)) { invoke() }
}

@Composable
internal fun LazyItemScope.HeroSection(
    heroPlaylists: List<Playlist>,
    playlistTracksMap: Map<Long, List<Song>>,
    onPlaylistClick: (Playlist) -> Unit,
    isPlaying: Boolean,
    currentSong: Song?,
    onSongClick: (Song, List<Song>) -> Unit,
) {
    // rememberUpdatedState wraps the playing flag and the current song in State objects that take
    // the latest values on each recomposition, so the hero item reads current values through them.
    HeroSectionItem(
        heroPlaylists, playlistTracksMap, onPlaylistClick,
        rememberUpdatedState(isPlaying), rememberUpdatedState(currentSong), onSongClick
    )
}

@Composable
internal fun LazyItemScope.LibraryRow(onOpenLibrary: () -> Unit) {
    // The header's action is the library callback wrapped in OpenLibraryAction.
    TopDailyPlaylistsHeader(OpenLibraryAction(onOpenLibrary))
}

@Composable
internal fun LazyItemScope.PlaylistRowItem(
    playlist: Playlist,
    playlistTracksMap: Map<Long, List<Song>>,
    onPlaylistClick: (Playlist) -> Unit,
    currentSong: Song?,
    isPlaying: Boolean,
    onSongClick: (Song, List<Song>) -> Unit,
) {
    // Reuses the list-based PlaylistItemContent for a single playlist by wrapping it in a
    // one-element list and invoking the built content at index 0 with this scope. Here currentSong
    // comes before isPlaying, the reverse of HeroSectionItem's order.
    PlaylistItemContent(
        listOf(playlist), playlistTracksMap, onPlaylistClick,
        rememberUpdatedState(currentSong), rememberUpdatedState(isPlaying), onSongClick
    )(this, 0)
}

/**
 * Not a lazy item scope extension. It lays out a heading and a horizontal card row, separated by
 * spacers of 18, 12 and 22 dp.
 */
@Composable
internal fun ArtistsRow(featuredArtists: List<String>, onArtistClick: (String) -> Unit) {
    Spacer(Modifier.height(18.dp))
    Text(
        "Featured artists",
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 18.dp)
    )
    Spacer(Modifier.height(12.dp))
    LazyRow(
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each card gets the full artist list and its own index, and picks its artist from them.
        items(featuredArtists.size) { index -> ArtistCardItem(featuredArtists, index, onArtistClick) }
    }
    Spacer(Modifier.height(22.dp))
}

/**
 * Section title with an optional refresh button.
 */
@Composable
internal fun RefreshHeader(onRefresh: (() -> Unit)?, selectedLanguage: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 18.dp, end = 8.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty selection or "All" gives "Songs for you". Any other value, for example
        // "Punjabi", gives "Punjabi songs".
        Text(
            text = if (selectedLanguage.isEmpty() || selectedLanguage == "All") "Songs for you" else "$selectedLanguage songs",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        // With no refresh callback, no button is drawn.
        if (onRefresh != null) {
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onRefresh),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = MelodyTextSecondary)
            }
        }
    }
}

@Composable
internal fun LazyItemScope.EmptyState(
    songs: List<Song>,
    errorMessage: String?,
    isLoading: Boolean,
    onRefresh: (() -> Unit)?,
    selectedLanguage: MutableState<String>,
) {
    // Builds the status item from the songs, error, loading flag and refresh callback, then
    // invokes it with this item scope.
    HomeScreenStatusItem(songs, errorMessage, isLoading, onRefresh, selectedLanguage)(this)
}

/**
 * One song row. The whole list is passed along as allSongs, so the click action receives it
 * together with the tapped song.
 */
@Composable
internal fun SongRow(song: Song, onSongClick: (Song, List<Song>) -> Unit, allSongs: List<Song>) {
    Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 1.dp)) {
        SongListItem(song = song, onClick = SongClickAction(onSongClick, song, allSongs))
    }
}
