/*
 * Builds the app's single Compose screen tree: MelodyApp keeps navigation and catalog state in
 * remembered variables and mirrors the player's flows. It picks one screen to draw, then layers
 * the bottom bar, the mini player and the full player sheet over it. The song catalog is filled by
 * loadCatalog, which gets lambdas rather than the state itself, so one routine serves first
 * launch, the home screen's Retry and a successful activation. Songs come first from a saved JSON
 * copy, then from downloaded songs, then from paged network results, and each stage replaces the
 * list only when it has something to offer. Back presses unwind overlays in a fixed order before
 * returning to the home tab.
 */
package com.renmerix.music

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.components.ActivationDialog
import com.renmerix.music.ui.components.FullPlayerSheet
import com.renmerix.music.ui.components.MiniPlayerBar
import com.renmerix.music.ui.screens.ArtistScreen
import com.renmerix.music.ui.screens.CustomPlaylistScreen
import com.renmerix.music.ui.screens.HomeScreen
import com.renmerix.music.ui.screens.LibraryScreen
import com.renmerix.music.ui.screens.LikedSongsScreen
import com.renmerix.music.ui.screens.ProfileScreen
import com.renmerix.music.ui.screens.SearchScreen
import com.renmerix.music.ui.theme.MelodyBg
import com.renmerix.music.ui.theme.MelodyGlassBorder
import com.renmerix.music.ui.theme.MelodyGlassHighlight
import com.renmerix.music.ui.theme.MelodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.widget.MelodyAppWidgetProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Root composable. Navigation is expressed only by which of selectedArtistName, selectedPlaylist
 * and selectedTab are set, and the first two take priority over the tab when present.
 */
@Composable
fun MelodyApp() {
    // Tab index 0 to 4 maps to Home, Search, My Music, Liked and Account in the nav row below.
    // Index 0 is also where back navigation ends.
    var selectedTab by remember { mutableIntStateOf(0) }
    var selectedPlaylist by remember { mutableStateOf<Playlist?>(null) }
    var selectedArtistName by remember { mutableStateOf<String?>(null) }
    var songs by remember { mutableStateOf<List<Song>>(emptyList()) }
    // Starts true so the home screen shows loading before the loader's coroutine runs.
    // catalogFailed holds a message only when no stage could put songs on screen.
    var catalogLoading by remember { mutableStateOf(true) }
    var catalogFailed by remember { mutableStateOf<String?>(null) }
    var isFullPlayerOpen by remember { mutableStateOf(false) }
    var isActivationDialogOpen by remember { mutableStateOf(false) }

    // Player values are read from flows, so every change recomposes the mini player, the full
    // sheet and the widget effect. This composable never writes them.
    val currentSong by MelodyPlayerManager.currentSong.collectAsState()
    val isPlaying by MelodyPlayerManager.isPlaying.collectAsState()
    val progressMs by MelodyPlayerManager.progressMs.collectAsState()
    val durationMs by MelodyPlayerManager.durationMs.collectAsState()
    val likedSongIds by MelodyPlayerManager.likedSongIds.collectAsState()

    // Recomputed only when the liked ids or the catalog change. A liked id with no matching
    // catalog song is dropped, so the Liked tab lists only songs present in songs, in catalog
    // order.
    val likedSongs = remember(likedSongIds, songs) {
        songs.filter { it.id in likedSongIds }
    }

    val scope = rememberCoroutineScope()
    val appContext = LocalContext.current

    // Keyed on Unit, so the load starts once when MelodyApp enters composition, not on every
    // recomposition. getSongs reads the delegated state at call time, so loadCatalog sees the
    // updates it made itself.
    LaunchedEffect(Unit) {
        loadCatalog(
            scope = scope,
            appContext = appContext,
            getSongs = { songs },
            setLoading = { catalogLoading = it },
            setFailed = { catalogFailed = it },
            setSongs = { songs = it }
        )
    }

    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
    // request. The result callback is empty, so a denial changes nothing here, and the launch runs
    // inside an effect after the launcher is registered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val notificationLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { }
        LaunchedEffect(Unit) {
            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Keep the home-screen widget in sync with the current song and its
    // play/pause state; this effect re-runs whenever either value changes.
    LaunchedEffect(currentSong, isPlaying) {
        MelodyAppWidgetProvider.updateAllWidgets(appContext, currentSong, isPlaying)
    }

    // Back is intercepted only when there is something to unwind. On the home tab with no overlay,
    // the press passes through to the system.
    val backEnabled = isFullPlayerOpen ||
            selectedArtistName != null ||
            selectedPlaylist != null ||
            selectedTab != 0
    BackHandler(enabled = backEnabled) {
        // Each press undoes one level, innermost first: full player, then artist, then playlist,
        // then tab. For example, with an artist opened from the Search tab, the first press clears
        // the artist and the second returns to Home.
        when {
            isFullPlayerOpen -> isFullPlayerOpen = false
            selectedArtistName != null -> selectedArtistName = null
            selectedPlaylist != null -> selectedPlaylist = null
            selectedTab != 0 -> selectedTab = 0
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(MelodyBg)) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The branch order matches the back order: an open artist hides a playlist, and either
            // hides the tab screen. The tab value is kept, so closing them returns to the same
            // tab.
            when {
                selectedArtistName != null -> ArtistScreen(
                    artistName = selectedArtistName!!,
                    songs = songs,
                    onBack = { selectedArtistName = null },
                    onSongAction = { playedSong, queue -> MelodyPlayerManager.playSong(playedSong, queue) }
                )
                selectedPlaylist != null -> CustomPlaylistScreen(
                    playlist = selectedPlaylist!!,
                    allSongs = songs,
                    onBack = { selectedPlaylist = null },
                    onSongClick = { playedSong, queue -> MelodyPlayerManager.playSong(playedSong, queue) },
                    onPlaylistDeleted = { selectedPlaylist = null }
                )
                // Home's retry calls loadCatalog with the same setters, so it resets loading and
                // the error before trying again.
                selectedTab == 0 -> HomeScreen(
                    songs = songs,
                    onSongClick = { playedSong, queue -> MelodyPlayerManager.playSong(playedSong, queue) },
                    onArtistClick = { selectedArtistName = it },
                    onPlaylistClick = { selectedPlaylist = it },
                    onOpenSearch = { selectedTab = 1 },
                    onOpenLiked = { selectedTab = 3 },
                    onOpenLibrary = { selectedTab = 2 },
                    onRefresh = { loadCatalog(scope, appContext, { songs }, { catalogLoading = it }, { catalogFailed = it }, { songs = it }) },
                    isLoading = catalogLoading,
                    errorMessage = catalogFailed
                )
                selectedTab == 1 -> SearchScreen(
                    songs = songs,
                    onSongAction = { playedSong, queue -> MelodyPlayerManager.playSong(playedSong, queue) },
                    onArtistOpen = { selectedArtistName = it }
                )
                selectedTab == 2 -> LibraryScreen(
                    songs = songs,
                    onSongClick = { playedSong, queue -> MelodyPlayerManager.playSong(playedSong, queue) },
                    onArtistClick = { selectedArtistName = it },
                    onBackHome = { selectedTab = 0 }
                )
                // The play queue is likedSongs, so playback started from this tab moves through
                // liked songs only.
                selectedTab == 3 -> LikedSongsScreen(
                    likedSongs = likedSongs,
                    onBack = { selectedTab = 0 },
                    onSongClick = { playedSong ->
                        MelodyPlayerManager.playSong(playedSong, likedSongs)
                    }
                )
                // Tab 4 only opens the activation dialog. Success there reloads the catalog
                // through the dialog's callback below.
                selectedTab == 4 -> ProfileScreen(
                    onOpenActivation = { isActivationDialogOpen = true }
                )
            }
        }

        // Drawn after the screen content inside the same Box, so the bars sit on top of it. The
        // gradient behind them fades the content out toward the bottom edge.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color(0xCC0B0B0F), Color(0xF20B0B0F))
                    )
                )
                .navigationBarsPadding()
                .padding(bottom = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The mini player and its spacer appear only while a song is loaded. Without one, the
            // nav row sits alone.
            currentSong?.let { songForPlayerBar ->
                MiniPlayerBar(
                    song = songForPlayerBar,
                    isPlaying = isPlaying,
                    progressMs = progressMs,
                    durationMs = durationMs,
                    onPlayPause = { MelodyAppMiniPlayerTogglePlay() },
                    onOpenFullPlayer = { isFullPlayerOpen = true }
                )
                Spacer(modifier = Modifier.height(6.dp))
            }

            val navShape = RoundedCornerShape(50)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clip(navShape)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0xF01F1F29), Color(0xF813131B))
                        )
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.verticalGradient(listOf(MelodyGlassHighlight, MelodyGlassBorder)),
                        shape = navShape
                    )
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The first value of each entry is the tab index it selects. The Liked icon
                // switches to the filled heart only while that tab is current.
                listOf(
                    Triple(0, "Home", Icons.Default.Home),
                    Triple(1, "Search", Icons.Default.Search),
                    Triple(2, "My Music", Icons.Default.LibraryMusic),
                    Triple(3, "Liked", if (selectedTab == 3) Icons.Default.Favorite else Icons.Default.FavoriteBorder),
                    Triple(4, "Account", Icons.Default.Person)
                ).forEach { navEntry ->
                    val tabIndex = navEntry.first
                    val tabLabel = navEntry.second
                    val tabIcon = navEntry.third
                    // A tab reads as selected only when no artist or playlist covers it, so the
                    // highlight always matches the screen that is drawn.
                    val tabSelected = selectedTab == tabIndex && selectedArtistName == null && selectedPlaylist == null
                    Box(
                        modifier = Modifier
                            .size(46.dp)
                            .clip(CircleShape)
                            .background(if (tabSelected) MelodyPrimary else Color.Transparent)
                            .clickable {
                                // Tapping any tab, including the current one, also clears the
                                // artist and the playlist. This lets the user leave those screens
                                // without pressing Back.
                                selectedTab = tabIndex
                                selectedArtistName = null
                                selectedPlaylist = null
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            tabIcon,
                            tabLabel,
                            modifier = Modifier.size(22.dp),
                            tint = if (tabSelected) MelodyOnPrimary else Color(0xAAFFFFFF)
                        )
                    }
                }
            }
        }

        // Hidden whenever currentSong is null, so the sheet never opens empty. The inner let
        // repeats the check because the content keeps rendering during the exit animation. The
        // slide offset lambdas return the full height, so the sheet enters from and leaves to the
        // bottom.
        AnimatedVisibility(
            visible = isFullPlayerOpen && currentSong != null,
            enter = slideInVertically(animationSpec = tween(260)) { it } + fadeIn(animationSpec = tween(220)),
            exit = slideOutVertically(animationSpec = tween(220)) { it } + fadeOut(animationSpec = tween(180))
        ) {
            currentSong?.let { s ->
                // Registered after the screens' own handlers, so Back closes the sheet first.
                BackHandler { isFullPlayerOpen = false }
                FullPlayerSheet(
                    song = s,
                    isPlaying = isPlaying,
                    progressMs = progressMs,
                    durationMs = durationMs,
                    onTogglePlay = { MelodyAppFullPlayerTogglePlay() },
                    onNext = { MelodyAppNext() },
                    onPrev = { MelodyAppPrev() },
                    onSeekTo = { MelodyAppSeekTo(it) },
                    onDismiss = { isFullPlayerOpen = false }
                )
            }
        }
    }

    // isOpen controls visibility. After activation, the catalog is loaded again and the player's
    // favourites are refreshed, so songs and liked state update without a restart.
    ActivationDialog(
        isOpen = isActivationDialogOpen,
        onDismiss = { isActivationDialogOpen = false },
        onActivated = {
            loadCatalog(
                scope = scope,
                appContext = appContext,
                getSongs = { songs },
                setLoading = { catalogLoading = it },
                setFailed = { catalogFailed = it },
                setSongs = { songs = it }
            )
            MelodyPlayerManager.refreshFavourites()
        }
    )
}

/**
 * Runs in the caller's scope, so leaving the composition cancels it, and it touches state only
 * through the passed lambdas. The list is filled in up to three stages, and an error message is
 * set only when every stage leaves it empty.
 */
private fun loadCatalog(
    scope: CoroutineScope,
    appContext: Context,
    getSongs: () -> List<Song>,
    setLoading: (Boolean) -> Unit,
    setFailed: (String?) -> Unit,
    setSongs: (List<Song>) -> Unit
) {
    scope.launch {
        // Reset at the start, so a retry clears the earlier error and shows loading again.
        setLoading(true)
        setFailed(null)

        // Offline / instant start: paint whatever we successfully synced
        // last time (or downloaded locally) BEFORE touching the network,
        // so the catalog appears immediately on every launch. The network
        // sync below replaces it as fresh data arrives.
        val catalogPrefs = appContext.getSharedPreferences("melody_catalog_cache", Context.MODE_PRIVATE)
        val cachedJson = catalogPrefs.getString("songs_json", null)
        // The saved copy is used only while nothing is on screen, so a load over a filled list
        // never swaps in older data. A parse failure is logged and ignored.
        if (!cachedJson.isNullOrBlank() && getSongs().isEmpty()) {
            try {
                val cachedType = object : TypeToken<List<Song>>() {}.type
                val cachedSongs: List<Song> = Gson().fromJson(cachedJson, cachedType)
                if (cachedSongs.isNotEmpty()) {
                    setSongs(cachedSongs)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Fallback when no saved copy loaded: downloaded songs, converted with toSong, give the
        // user their offline music.
        if (getSongs().isEmpty()) {
            val downloadedCache = MelodyDownloadManager.downloadedSongs.value
            if (downloadedCache.isNotEmpty()) {
                setSongs(downloadedCache.map { it.toSong() })
            }
        }

        try {
            // First page: retry once after a short pause if the request fails.
            // Later pages are fetched in parallel.
            var firstResponse = withContext(Dispatchers.IO) { melodyAppLoadCatalogFirstPage() }
            if (firstResponse == null) {
                delay(1500)
                firstResponse = withContext(Dispatchers.IO) { melodyAppRetryCatalogFirstPage() }
            }
            val response = firstResponse

            // A null, unsuccessful or empty first page leaves whatever the earlier stages showed.
            // The message is set only when the list is still empty.
            if (response == null || !response.success || response.data.isEmpty()) {
                if (getSongs().isEmpty()) {
                    setFailed("Couldn't reach Melody Cloud. Check your internet and tap Retry.")
                }
            } else {
                val seenIds = mutableSetOf<Long>()
                val firstSongs = mutableListOf<Song>()
                // seenIds drops repeated ids within this page and is shared with the later pages,
                // so a song that appears on two pages is kept once, at its first position.
                for (song in response.data) if (seenIds.add(song.id)) firstSongs.add(song)
                // Show the first page right away unless the catalog already
                // on screen is bigger.
                if (getSongs().size < firstSongs.size) {
                    setSongs(firstSongs)
                }
                // Loading ends here, before the other pages arrive, so the screen is usable while
                // they download. The finally block sets it false again.
                setLoading(false)

                // Taking the larger of the reported total and the songs received keeps the count
                // from falling below what arrived. Offsets step by 100 and stop before both the
                // total and 2000. With a total of 430 they are 100, 200, 300 and 400; with 5000
                // they stop at 1900.
                val knownTotal = maxOf(response.total, firstSongs.size)
                val remainingOffsets = generateSequence(100) { it + 100 }
                    .takeWhile { it < knownTotal && it < 2000 }
                    .toList()

                val collected = firstSongs.toMutableList()
                if (remainingOffsets.isNotEmpty()) {
                    // Every remaining page starts at once on IO, and awaitAll waits for all of
                    // them. Results keep offset order, so merging keeps catalog order. Null or
                    // unsuccessful pages are skipped, leaving gaps instead of failing the load,
                    // but a page that throws sends control to the outer catch.
                    val results = remainingOffsets
                        .map { offset -> async(Dispatchers.IO) { melodyAppLoadCatalogPage(offset) } }
                        .awaitAll()
                    for (pageResponse in results) {
                        if (pageResponse != null && pageResponse.success) {
                            for (song in pageResponse.data) if (seenIds.add(song.id)) collected.add(song)
                        }
                    }
                }
                // Replaces the list every time, even when a cached copy on screen was larger.
                setSongs(collected)

                // Remember the full catalog so the next launch paints songs
                // instantly and works with no signal.
                try {
                    // The merged list is the copy the next launch reads in its first stage. apply
                    // writes in the background, and a serialization error only skips the save.
                    val json = Gson().toJson(collected)
                    catalogPrefs.edit().putString("songs_json", json).apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Any exception from the fetches lands here, including one thrown by a parallel page.
            // Songs already shown stay, and a message naming the exception class appears only when
            // the list is empty.
            e.printStackTrace()
            if (getSongs().isEmpty()) {
                setFailed("Network error (${e.javaClass.simpleName}). Tap Retry.")
            }
        } finally {
            // Runs on every exit path, so the loading indicator never stays on after success,
            // failure or an exception.
            setLoading(false)
        }
    }
}
