/*
 * The artist page: the catalog songs credited to the artist (isArtistMatch), with play/pause,
 * download all and shuffle, numbered track rows that play with the artist's songs as the queue,
 * and the about card from ARTIST_PROFILES. Back is handled by MelodyApp and by the header arrow.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Song
import com.renmerix.music.data.model.isArtistMatch
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyBg
import com.renmerix.music.ui.theme.MelodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyPrimaryLight
import com.renmerix.music.ui.theme.MelodyTextSecondary

/** One profile for each artist that Home and My Music name. */
val ARTIST_PROFILES: Map<String, ArtistProfile> = listOf(
    ArtistProfile("Sidhu Moose Wala", "https://covers.example/covers/desi-295-mvs26s80.jpg", "https://covers.example/covers/desi-295-mvs26s80.jpg", "Punjabi", "Punjabi legend", "Singer and rapper whose anthems define modern Punjabi music."),
    ArtistProfile("Yo Yo Honey Singh", "https://covers.example/covers/desi-dope-shope-mvs2dv2r.jpg", "https://covers.example/covers/desi-dope-shope-mvs2dv2r.jpg", "Punjabi · Hindi", "Party hitmaker", "Rapper and producer behind a decade of Punjabi and Bollywood party hits."),
    ArtistProfile("The Weeknd", "https://covers.example/covers/the-weeknd-avatar.jpg", "https://covers.example/covers/the-weeknd-avatar.jpg", "English", "Pop and R&B", "Abel Tesfaye's dark, synth-driven pop and R&B."),
    ArtistProfile("Lana Del Rey", "https://covers.example/covers/lana-collection.jpg", "https://covers.example/covers/lana-collection.jpg", "English", "Dream pop", "Cinematic, melancholic songs of Americana."),
    ArtistProfile("Ariana Grande", "https://covers.example/covers/ariana-7-rings-mvrzjch5.jpg", "https://covers.example/covers/ariana-7-rings-mvrzjch5.jpg", "English", "Pop", "Pop and R&B with a four-octave voice."),
    ArtistProfile("2Pac", "https://covers.example/Melody-Logo-512.png", "https://covers.example/Melody-Logo-512.png", "English", "Hip-hop icon", "West Coast rapper and poet."),
    ArtistProfile("50 Cent", "https://covers.example/Melody-Logo-512.png", "https://covers.example/Melody-Logo-512.png", "English", "Hip-hop", "Queens rapper of workout-playlist staples."),
).associateBy { it.name }

/**
 * Builds the artist page as one lazy list: a header item with the title, song count and action
 * buttons, an optional empty message, one row per matching song, and the about card when a profile
 * exists. The song filter and the play and download flags are worked out again on each
 * recomposition from the player and download flows.
 */
@Composable
fun ArtistScreen(
    artistName: String,
    songs: List<Song>,
    onBack: () -> Unit,
    onSongAction: (Song, List<Song>) -> Unit,
) {
    val context = LocalContext.current
    // The filter reruns only when the songs list or the artist name changes. Other recompositions,
    // such as those from player state changes, reuse the cached result. The matching rule itself
    // lives in isArtistMatch.
    val artistSongs = remember(songs, artistName) { songs.filter { isArtistMatch(it.artist, artistName) } }
    // These stay as State objects rather than delegated values because the row content builder
    // receives the states themselves.
    val currentSong = MelodyPlayerManager.currentSong.collectAsState()
    val isPlaying = MelodyPlayerManager.isPlaying.collectAsState()
    val downloaded by MelodyDownloadManager.downloadedSongs.collectAsState()
    val downloadingIds by MelodyDownloadManager.downloadingIds.collectAsState()

    // True only when playback is running and the current song is one of this artist's songs.
    // Paused playback of an artist song gives false. This flag picks the play or pause icon and
    // feeds the play action.
    val isCurrentArtistPlaying = isPlaying.value && artistSongs.any { it.id == currentSong.value?.id }
    // An empty artist list gives false, so an artist with no songs never counts as fully
    // downloaded. Each song is checked against the whole downloaded list, so the cost grows with
    // both sizes.
    val allArtistDownloaded = artistSongs.isNotEmpty() && artistSongs.all { s -> downloaded.any { it.songId == s.id } }
    // True while at least one artist song is in the downloading set, for example 1 of 5 in
    // progress.
    val anyArtistDownloading = artistSongs.any { it.id in downloadingIds }
    // An exact, case-sensitive key lookup on the name. A name missing from ARTIST_PROFILES yields
    // null, and the about card is then left out.
    val profile = ARTIST_PROFILES[artistName]

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MelodyBg).statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        // The title row and the action row share one lazy item, so they scroll away together.
        item {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(artistName, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    // Counts the filtered songs, so it reads "0 songs" when nothing in the catalog
                    // matches.
                    Text("${artistSongs.size} songs", color = MelodyTextSecondary, fontSize = 13.sp)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The click action and the icon are built from the same two flags, so both change
                // together when a download starts or finishes. The icon builder's result is
                // invoked in place to draw the icon.
                IconButton(
                    onClick = ArtistDownloadAllAction(artistSongs, allArtistDownloaded, anyArtistDownloading, context)
                ) { ArtistDownloadIcon(anyArtistDownloading, allArtistDownloaded)() }
                IconButton(onClick = ShuffleToggleAction) {
                    Icon(Icons.Default.Shuffle, contentDescription = "Shuffle", tint = MelodyTextSecondary)
                }
                // The weighted spacer takes the free width and pushes the play button to the right
                // edge.
                Spacer(Modifier.weight(1f))
                // The click action is rebuilt on each recomposition from the current playing flag,
                // the artist's songs and onSongAction.
                FloatingActionButton(
                    onClick = ArtistPlayAction(isCurrentArtistPlaying, artistSongs, onSongAction),
                    containerColor = MelodyPrimary,
                    contentColor = MelodyOnPrimary
                ) { ArtistPlayIcon(isCurrentArtistPlaying)() }
            }
        }
        // When this message shows, the song items below have a count of zero, so the list holds
        // the header, this message and the about card if there is a profile.
        if (artistSongs.isEmpty()) {
            item {
                Text(
                    "No songs by $artistName in the catalog yet.",
                    color = MelodyTextSecondary,
                    modifier = Modifier.padding(16.dp)
                )
            }
        }
        // Rows are keyed by song id, so a row keeps its place and state when the list changes. Ids
        // must be unique within the list, as lazy list keys must be.
        items(
            count = artistSongs.size,
            key = artistSongKey(artistSongs) { _, song -> song.id },
            contentType = artistSongContentType(artistSongs),
            itemContent = artistSongItemContent(artistSongs, currentSong, isPlaying, onSongAction, artistSongs)
        )
        // The about card is the last item, below all song rows.
        if (profile != null) item(content = artistAboutItem(profile))
    }
}

/**
 * One track row. The caller passes the number to show and whether this is the current song, which
 * switches the leading icon, the highlight and the title colour.
 */
@Composable
internal fun ArtistTrackRow(index: Int, song: Song, isCurrentSong: Boolean, onClick: () -> Unit) {
    // The order of modifiers matters. The outer padding spaces rows apart, clip comes before
    // background and clickable so the highlight and the ripple both get rounded corners, and the
    // inner padding sits inside the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (isCurrentSong) Color(0x16FFFFFF) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The playing icon takes the number's place at the same 28dp width, so titles stay aligned
        // whichever row is current.
        if (isCurrentSong) {
            Icon(Icons.Default.GraphicEq, contentDescription = "Playing", tint = MelodyPrimary, modifier = Modifier.width(28.dp).size(18.dp))
        } else {
            Text("$index", color = MelodyTextSecondary, fontSize = 14.sp, modifier = Modifier.width(28.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                song.title,
                color = if (isCurrentSong) MelodyPrimaryLight else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Shows the artist instead when the song has no album.
            Text(song.album ?: song.artist, color = MelodyTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The duration text comes from the song's own formatter.
        Text(song.getFormattedDuration(), color = MelodyTextSecondary, fontSize = 12.sp)
    }
}
