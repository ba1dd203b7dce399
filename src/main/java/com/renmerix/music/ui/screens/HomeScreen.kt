/*
 * Builds the home feed and the reusable playlist and song rows. HomeScreen starts from the local
 * PUBLIC_PLAYLISTS, fetches backend playlists once and merges them in by id. It reads the
 * signed-in user, the player's current song and its play state, and the chosen language chip, and
 * derives the greeting, the filtered song list and a per-playlist track map from them. The
 * editorial sections appear only until a chip is picked; after that the screen shows just the
 * filtered songs. SongListItem reads player and download state straight from the shared managers,
 * so every row redraws whenever those flows emit.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.PUBLIC_PLAYLISTS
import com.renmerix.music.data.model.Song
import com.renmerix.music.data.model.getPlaylistSongsFallback
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.HeroLilacEnd as heroLilacEnd
import com.renmerix.music.ui.theme.HeroLilacStart as heroLilacStart
import com.renmerix.music.ui.theme.HeroRoseEnd as heroRoseEnd
import com.renmerix.music.ui.theme.HeroRoseStart as heroRoseStart
import com.renmerix.music.ui.theme.HeroSlateEnd as heroSlateEnd
import com.renmerix.music.ui.theme.HeroSlateStart as heroSlateStart
import com.renmerix.music.ui.theme.HeroStoneEnd as heroStoneEnd
import com.renmerix.music.ui.theme.HeroStoneStart as heroStoneStart
import com.renmerix.music.ui.theme.HeroVioletEnd as heroVioletEnd
import com.renmerix.music.ui.theme.HeroVioletStart as heroVioletStart
import com.renmerix.music.ui.theme.MelodyBg as melodyBg
import com.renmerix.music.ui.theme.MelodyGlassBorder as melodyGlassBorder
import com.renmerix.music.ui.theme.MelodyOffline as melodyOffline
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import com.renmerix.music.ui.theme.MelodyPrimaryLight as melodyPrimaryLight
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary
import java.util.Calendar

// Colour palette for an editorial hero card.
data class HeroTheme(val start: Color, val end: Color, val playBg: Color)

/**
 * Five palettes, the same number as the hero playlists taken from homePlaylists. playBg is the
 * solid fill behind each card's round play button, drawn over the start-to-end gradient.
 */
internal val HERO_THEMES = listOf(
    HeroTheme(heroLilacStart, heroLilacEnd, Color(0xFF1C1230)),
    HeroTheme(heroVioletStart, heroVioletEnd, Color(0xFF180E2B)),
    HeroTheme(heroStoneStart, heroStoneEnd, Color(0xFF141210)),
    HeroTheme(heroSlateStart, heroSlateEnd, Color(0xFF0F1622)),
    HeroTheme(heroRoseStart, heroRoseEnd, Color(0xFF23101A))
)

/**
 * The caller owns the song list, loading flag and error text; this function keeps only the chip
 * choice and the merged playlists as local state. Every song tap passes on both the song and the
 * list it was tapped in, so the caller receives a queue as well as a track.
 */
@Composable
fun HomeScreen(
    songs: List<Song>,
    onSongClick: (Song, List<Song>) -> Unit,
    onArtistClick: (String) -> Unit,
    onPlaylistClick: (Playlist) -> Unit,
    onOpenSearch: () -> Unit = {},
    onOpenLiked: () -> Unit = {},
    onOpenLibrary: () -> Unit = {},
    onRefresh: (() -> Unit)? = null,
    isLoading: Boolean = false,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
) {
    // An empty value means no chip has been picked yet, and that is the only state that shows the
    // editorial sections. Picking "All" shows every song but hides those sections.
    val selectedLanguageState = remember { mutableStateOf("") }
    val selectedLanguage by selectedLanguageState
    val languages = listOf("All", "Telugu", "Hindi", "English", "Punjabi", "Phonk", "Slowed")
    // Starts as the local list so the screen has content before the network call returns and if it
    // fails.
    var homePlaylists by remember { mutableStateOf(PUBLIC_PLAYLISTS) }
    val liveUser by ApiClient.currentUserFlow.collectAsState()
    val currentSong by MelodyPlayerManager.currentSong.collectAsState()
    val isPlaying by MelodyPlayerManager.isPlaying.collectAsState()

    // Keyed on Unit, so the fetch runs once each time HomeScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            val response = ApiClient.apiService.getPlaylists()
            // A failed or empty response leaves homePlaylists as the local list.
            if (response.success && response.data.isNotEmpty()) {
                // associateBy and toMutableMap keep insertion order. Backend entries that replace
                // a local id stay in the local position, and new ids are added at the end. Keying
                // by id also keeps ids unique, which the keyed list below depends on.
                val mergedById = PUBLIC_PLAYLISTS.associateBy { it.id }.toMutableMap()

                response.data.forEach { backendPlaylist ->
                    val fallback = mergedById[backendPlaylist.id]
                    // A backend entry that matches a local one wins field by field, but missing
                    // values fall back to the local ones. A count of 0 or null also counts as
                    // missing. For example, a backend total of 0 over a local total of 25 keeps
                    // 25.
                    if (fallback != null) {
                        mergedById[backendPlaylist.id] = backendPlaylist.copy(
                            totalSongs = backendPlaylist.totalSongs?.takeIf { it > 0 } ?: fallback.totalSongs,
                            coverUrl = backendPlaylist.coverUrl ?: fallback.coverUrl,
                            description = backendPlaylist.description ?: fallback.description
                        )
                    } else if ((backendPlaylist.totalSongs ?: 0) > 0) {
                        // A playlist known only to the backend is added only if it reports more
                        // than zero songs. Null counts as 0, so those entries are dropped.
                        mergedById[backendPlaylist.id] = backendPlaylist
                    }
                }

                // Assigning this state triggers a recomposition, and heroPlaylists and
                // playlistTracksMap are recomputed because they are keyed on homePlaylists.
                homePlaylists = mergedById.values.toList()
            }
        } catch (_: Exception) {
            // Silently fall back to local PUBLIC_PLAYLISTS
        }
    }

    // Recomputed only when liveUser changes, so the clock is read once for each user value.
    val greeting = remember(liveUser) {
        // A blank or whitespace-only first name counts as absent and falls through to the
        // time-based greeting.
        val userName = liveUser?.firstName?.trim().orEmpty()
        if (userName.isNotEmpty()) {
            "Hi, $userName"
        } else {
            // Cutoffs use the device's local 24-hour clock. Hour 11 gives morning, 12 to 17 give
            // afternoon, and 18 or later give evening.
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            when {
                hour < 12 -> "Good morning"
                hour < 18 -> "Good afternoon"
                else -> "Good evening"
            }
        }
    }

    // All comparisons ignore case. Phonk and Slowed are matched by keywords in the title or album
    // rather than by the language field alone. Any other chip matches an exact language or an
    // album containing the chip text. For example, "Hindi" keeps a song whose language is "hindi"
    // or whose album contains "Hindi".
    val filteredSongs = remember(songs, selectedLanguage) {
        if (selectedLanguage.isEmpty() || selectedLanguage == "All") { songs } else {
            when {
                // A song is kept if any one keyword test passes. Null album or language values
                // compare as false through the == true checks.
                selectedLanguage.equals("Phonk", true) -> songs.filter { it.album?.contains("phonk", true) == true || it.album?.contains("brazil", true) == true || it.language?.equals("phonk", true) == true || it.title.contains("phonk", true) || it.title.contains("montagem", true) }
                selectedLanguage.equals("Slowed", true) -> songs.filter { it.title.contains("slowed", true) || it.title.contains("reverb", true) || it.album?.contains("slowed", true) == true }
                else -> songs.filter { it.language?.equals(selectedLanguage, true) == true || it.album?.contains(selectedLanguage, true) == true }
            }
        }
    }

    val featuredArtists = remember { listOf("Sidhu Moose Wala", "Yo Yo Honey Singh", "The Weeknd", "Lana Del Rey", "Ariana Grande", "2Pac", "50 Cent") }

    // Up to five playlists feed the hero carousel. A shorter list simply gives fewer cards.
    val heroPlaylists = remember(homePlaylists) { homePlaylists.take(5) }
    // Maps each playlist id to whatever getPlaylistSongsFallback returns for it from the current
    // songs. It is rebuilt when either the playlists or the songs change, and both the hero and
    // row sections look tracks up here.
    val playlistTracksMap = remember(homePlaylists, songs) {
        homePlaylists.associate { it.id to getPlaylistSongsFallback(it, songs) }
    }
    Box(modifier = modifier.fillMaxSize().background(melodyBg)) {
        // A fixed 340dp glow drawn behind the list. The list scrolls over it, so it stays at the
        // top of the screen.
        Box(modifier = Modifier.fillMaxWidth().height(340.dp).background(Brush.radialGradient(colors = listOf(Color(0x52A855F7), Color(0x287E22CE), Color.Transparent), center = Offset(110f, 80f), radius = 680f)))

        // The 178dp bottom padding lets the last row scroll clear of anything drawn over the
        // bottom of the screen.
        LazyColumn(modifier = Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(bottom = 178.dp)) {
            item { HomeHeader(onOpenSearch = onOpenSearch, onOpenLiked = onOpenLiked) }
            item {
                GreetingSection(
                    greeting = greeting,
                    selectedLanguage = selectedLanguageState,
                    languages = languages
                )
            }

            // These items exist only before a chip is chosen. Choosing one drops the hero,
            // library, playlist and artist items entirely.
            if (selectedLanguage.isEmpty()) {
                item { HeroSection(heroPlaylists = heroPlaylists, playlistTracksMap = playlistTracksMap, onPlaylistClick = onPlaylistClick, isPlaying = isPlaying, currentSong = currentSong, onSongClick = { s, q -> onSongClick(s, q) }) }
                item { LibraryRow(onOpenLibrary = onOpenLibrary) }
                // Shows at most six playlists. Keying by id requires unique ids, which the merge
                // map guarantees.
                items(homePlaylists.take(6), key = DailyPlaylistKey) { playlist ->
                    PlaylistRowItem(playlist = playlist, playlistTracksMap = playlistTracksMap, onPlaylistClick = onPlaylistClick, currentSong = currentSong, isPlaying = isPlaying, onSongClick = { s, q -> onSongClick(s, q) })
                }
                item { ArtistsRow(featuredArtists = featuredArtists, onArtistClick = onArtistClick) }
            }

            // Always shown. It receives the chip so it can reflect the current filter.
            item { RefreshHeader(onRefresh = onRefresh, selectedLanguage = selectedLanguage) }

            // Empty covers no songs at all and a filter that matched nothing. EmptyState gets the
            // full list, loading flag and error text so it can tell these cases apart.
            if (filteredSongs.isEmpty()) {
                item { EmptyState(songs = songs, errorMessage = errorMessage, isLoading = isLoading, onRefresh = onRefresh, selectedLanguage = selectedLanguageState) }
            } else {
                // The unfiltered home view caps the list at 40 rows, while a chip view shows every
                // match. The queue passed on tap is always the whole filtered list, not just the
                // visible rows. Keying by id requires song ids to be unique within filteredSongs.
                items(filteredSongs.take(if (selectedLanguage.isEmpty()) 40 else filteredSongs.size), key = SongIdSelector) { song ->
                    SongRow(song = song, onSongClick = { s, q -> onSongClick(s, q) }, allSongs = filteredSongs)
                }
            }
        }
    }
}

/**
 * The outer Box is clickable for onCardClick, and the play circle has its own clickable. The inner
 * handler takes taps on the circle, so they go to onPlayClick rather than opening the playlist.
 */
@Composable
internal fun EditorialHeroCard(
    playlist: Playlist,
    trackCount: Int,
    theme: HeroTheme,
    isPlayingThis: Boolean,
    onCardClick: () -> Unit,
    onPlayClick: () -> Unit,
) {
    // Reused for both the clip and nothing else, so the gradient and any overflow are trimmed to
    // the rounded corners.
    val shape = RoundedCornerShape(26.dp)
    Box(
        modifier = Modifier
            .width(288.dp)
            .height(168.dp)
            .clip(shape)
            .background(
                Brush.linearGradient(
                    colors = listOf(theme.start, theme.end),
                    start = Offset(0f, 0f),
                    end = Offset(720f, 440f),
                ),
            )
            .clickable(onClick = onCardClick),
    ) {
        // Cover art on the right, fading into the card colour.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.56f)
                .align(Alignment.CenterEnd),
        ) {
            // Without a cover URL, a fixed image URL is loaded instead. Crop fills the right-hand
            // area without letterboxing.
            AsyncImage(
                model = playlist.coverUrl
                    ?: "https://assets.example/app-logo-512.png",
                contentDescription = playlist.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Drawn over the image, this fades from the card's end colour at the image's left edge
            // to transparent. The cover therefore blends into the gradient beneath the text.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                theme.end,
                                theme.end.copy(alpha = 0.25f),
                                Color.Transparent,
                            ),
                        ),
                    ),
            )
        }

        // The text column takes 64% of the width and the image takes the right 56%, so they
        // overlap by 8%. The fade overlay keeps the text readable there. SpaceBetween pins the
        // title block to the top and the play row to the bottom.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.64f)
                .padding(18.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                // Limited to one line with an ellipsis so long names never push the play row off
                // the fixed 168dp card.
                Text(
                    text = playlist.name,
                    color = Color(0xFF0B0B0F),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.4).sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Without a description, the track count is shown instead, for example "12 curated
                // tracks".
                Text(
                    text = playlist.description ?: "$trackCount curated tracks",
                    color = Color(0xB80B0B0F),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The fixed 42dp circle with the theme's playBg is the only tap target for play or
                // pause.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(theme.playBg)
                        .clickable(onClick = onPlayClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // isPlayingThis is decided by the caller. This card only swaps the icon and
                    // its spoken label.
                    Icon(
                        imageVector = if (isPlayingThis) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlayingThis) "Pause" else "Play",
                        tint = Color.White,
                        modifier = Modifier.size(22.dp),
                    )
                }
                // Shows the same trackCount the caller passed, not a count read from the playlist
                // here.
                Text(
                    text = "$trackCount songs",
                    color = Color(0xB30B0B0F),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// ─── Editorial playlist row ──────────────────────────────────────────────────

@Composable
fun EditorialPlaylistRow(
    playlist: Playlist,
    songCount: Int,
    isActive: Boolean,
    isPlaying: Boolean,
    onRowClick: () -> Unit,
    onPlayClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // isActive and isPlaying are separate. A row can be active but paused, which keeps the
    // highlight and shows the play icon. The padding comes after clickable, so the 6dp inset is
    // part of the tap area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (isActive) Color(0x14FFFFFF) else Color.Transparent)
            .clickable(onClick = onRowClick)
            .padding(6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Shares the same default image URL as the hero card when no cover is set.
        AsyncImage(
            model = playlist.coverUrl ?: "https://assets.example/app-logo-512.png",
            contentDescription = playlist.name,
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(0.75.dp, melodyGlassBorder, RoundedCornerShape(14.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text take the leftover width so the fixed-size cover and button
        // never shrink.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = playlist.name,
                color = if (isActive) melodyPrimaryLight else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = "By Melody · $songCount Songs",
                color = melodyTextSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(10.dp))
        // The active state gets a solid primary fill and no border. Inactive rows get a dark fill
        // with a thin glass border. This mirrors the default button in SongListItem.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(if (isActive) melodyPrimary else Color(0xFF1C1C24))
                .border(if (isActive) 0.dp else 0.75.dp, if (isActive) Color.Transparent else melodyGlassBorder, CircleShape)
                .clickable(onClick = onPlayClick),
            contentAlignment = Alignment.Center,
        ) {
            // The icon follows isPlaying only, while the tint follows isActive.
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying) "Pause" else "Play",
                tint = if (isActive) melodyOnPrimary else Color.White,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

// ─── Song row ────────────────────────────────────────────────────────────────

@Composable
fun SongListItem(
    song: Song,
    onClick: () -> Unit,
    trailingContent: (@Composable () -> Unit)? = null
) {
    // The context is captured during composition for the download manager calls inside the click
    // handler.
    val context = LocalContext.current
    // Each row collects the shared player flows itself, so callers pass only the song and its
    // click action.
    val currentPlayingSong by MelodyPlayerManager.currentSong.collectAsState()
    val isPlayerPlaying by MelodyPlayerManager.isPlaying.collectAsState()
    
    // Download state comes from three separate flows: finished downloads, ids in progress and
    // per-id progress. A row can be downloading with no progress entry yet.
    val downloadedList by MelodyDownloadManager.downloadedSongs.collectAsState()
    val downloadingIdsSet by MelodyDownloadManager.downloadingIds.collectAsState()
    val downloadPctMap by MelodyDownloadManager.downloadProgress.collectAsState()
    
    // A song counts as current by id match alone. If no song is loaded, this is false for every
    // row.
    val isCurrent = currentPlayingSong?.id == song.id
    // Scans the downloaded list for every row on every recomposition.
    val isDownloaded = downloadedList.any { it.songId == song.id }
    val isDownloading = downloadingIdsSet.contains(song.id)
    val pct = downloadPctMap[song.id]
    
    // The current song gets a faint fill and a tinted border. Other rows have a zero-width
    // transparent border, so the layout stays the same either way.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (isCurrent) Color(0x16FFFFFF) else Color.Transparent)
            .border(if (isCurrent) 0.75.dp else 0.dp, if (isCurrent) melodyPrimary.copy(alpha = 0.35f) else Color.Transparent, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(modifier = Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)), contentAlignment = Alignment.Center) {
            AsyncImage(
                model = song.getFullCoverUrl(), contentDescription = song.title,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            )
            // The equalizer overlay needs the song to be current and the player running. A paused
            // current song shows only its cover.
            if (isCurrent && isPlayerPlaying) {
                Box(modifier = Modifier.fillMaxSize().background(Color(0x880B0B0F)), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.GraphicEq, contentDescription = "Playing", tint = melodyPrimary, modifier = Modifier.size(22.dp))
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = song.title,
                color = if (isCurrent) melodyPrimaryLight else Color.White,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // The small offline mark sits before the artist line only for finished downloads.
                if (isDownloaded) {
                    Icon(
                        Icons.Filled.DownloadDone,
                        contentDescription = "Offline Ready",
                        tint = melodyOffline,
                        modifier = Modifier.size(13.dp)
                    )
                }
                Text(
                    text = "${song.artist} · ${song.getFormattedDuration()}",
                    color = melodyTextSecondary,
                    fontSize = 12.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
        }
        
        // Offline Download Toggle Icon Button
        IconButton(
            onClick = {
                if (isDownloaded) {
                    // A tap on a downloaded song removes it. While a download is running, taps do
                    // nothing, so the same song is never started twice.
                    MelodyDownloadManager.removeDownload(context, song.id)
                } else if (!isDownloading) {
                    MelodyDownloadManager.downloadSong(context, song)
                }
            },
            modifier = Modifier.size(36.dp)
        ) {
            // Downloading takes priority over the downloaded state when choosing the icon. The
            // spinner has no progress value, so it keeps spinning.
            if (isDownloading) {
                Box(contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = melodyPrimary
                    )
                    // The raw progress value is printed as-is over the spinner in 7sp text, and
                    // nothing is shown until the first value arrives.
                    if (pct != null) {
                        Text(
                            text = pct.toString(),
                            color = Color.White,
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            } else if (isDownloaded) {
                Icon(
                    Icons.Filled.DownloadDone,
                    contentDescription = "Downloaded Offline",
                    tint = melodyOffline,
                    modifier = Modifier.size(19.dp)
                )
            } else {
                Icon(
                    Icons.Filled.FileDownload,
                    contentDescription = "Download for Offline Play",
                    tint = melodyTextSecondary,
                    modifier = Modifier.size(19.dp)
                )
            }
        }

        // Caller-supplied trailing content fully replaces the default play button and its toggle
        // behaviour.
        if (trailingContent != null) {
            trailingContent()
        } else {
            Spacer(Modifier.width(4.dp))
            // Tapping the button on the current song toggles playback in place. On any other song,
            // it runs the same onClick as tapping the row.
            Box(
                modifier = Modifier.size(38.dp).clip(CircleShape)
                    .background(if (isCurrent) melodyPrimary else Color(0xFF1C1C24))
                    .border(if (isCurrent) 0.dp else 0.75.dp, if (isCurrent) Color.Transparent else melodyGlassBorder, CircleShape)
                    .clickable { if (isCurrent) MelodyPlayerManager.togglePlay() else onClick() },
                contentAlignment = Alignment.Center
            ) {
                // Pause shows only when this song is current and playing. Otherwise the play icon
                // is shown, including for the current song while it is paused.
                Icon(
                    if (isCurrent && isPlayerPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isCurrent && isPlayerPlaying) "Pause" else "Play",
                    tint = if (isCurrent) melodyOnPrimary else Color.White,
                    modifier = Modifier.size(19.dp)
                )
            }
        }
    }
}
