/*
 * Builds the library tab in Jetpack Compose: a filterable list of shortcuts, playlists, liked
 * songs, downloads and artists, plus full-screen sub-views for liked songs, downloads and a single
 * playlist. LibraryScreen keeps all navigation state in remembered variables. When a sub-view or
 * playlist is selected, it draws that screen instead and returns early, so its state survives
 * while the sub-view is shown. Liked ids, downloads, the current song and the play and shuffle
 * flags are read as state from the shared player and download managers, while playlists come from
 * PUBLIC_PLAYLISTS merged with the API. Every play action goes back through the caller's
 * onSongClick with the clicked song and the queue it belongs to.
 */
package com.renmerix.music.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.download.DownloadedSong
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.PUBLIC_PLAYLISTS
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.data.model.getPlaylistSongsFallback
import com.renmerix.music.data.model.isSystemPlaylist
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyBg
import com.renmerix.music.ui.theme.MelodyBorder
import com.renmerix.music.ui.theme.MelodyCardSolid
import com.renmerix.music.ui.theme.MelodyDestructive
import com.renmerix.music.ui.theme.MelodyGlassBorder
import com.renmerix.music.ui.theme.MelodyGlassHighlight
import com.renmerix.music.ui.theme.MelodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyTextSecondary
import kotlinx.coroutines.launch

/**
 * Takes the full song catalog and reports plays, artist taps and the header back arrow to the
 * caller. Apart from switching shuffle on before a shuffled play, it never changes the player
 * itself.
 */
@Composable
fun LibraryScreen(
    songs: List<Song>,
    onSongClick: (Song, List<Song>) -> Unit,
    onArtistClick: (String) -> Unit,
    onBackHome: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Holds one of the literal strings in filters. Every section below, and the when that picks
    // the floating pill's queue, compares against these exact texts, so renaming a chip means
    // changing the matching checks too.
    val selectedFilterState = remember { mutableStateOf("All") }
    var selectedFilter by selectedFilterState
    val filters = listOf("All", "Playlists", "Liked Songs", "Downloaded", "Artists")

    // Each collectAsState subscription recomposes the screen when the manager's flow emits, so
    // counts, playing indicators and the shuffle tint stay in step with the player and downloads.
    val likedSongIds by MelodyPlayerManager.likedSongIds.collectAsState()
    val downloadedSongsState = MelodyDownloadManager.downloadedSongs.collectAsState()
    val downloadedSongs by downloadedSongsState
    // currentSong drives both the lift of the floating pill and the playing indicator on the
    // curated playlist cards.
    val currentSong by MelodyPlayerManager.currentSong.collectAsState()
    val isPlaying by MelodyPlayerManager.isPlaying.collectAsState()
    val isShuffle by MelodyPlayerManager.isShuffle.collectAsState()
    // Keeps the order of songs, not the order of liking, and drops any liked id that is not in
    // songs. For example, songs [A, B, C] with liked ids {C, A, X} give [A, C].
    val liked = remember(likedSongIds, songs) { songs.filter { it.id in likedSongIds } }
    // Computed once per songs list and keyed by playlist id, so the curated cards below can look
    // up their tracks for the playing indicator and play button without matching again on every
    // recomposition.
    val playlistTracksMap = remember(songs) {
        PUBLIC_PLAYLISTS.associate { it.id to getPlaylistSongsFallback(it, songs) }
    }

    val activeSubViewState = remember { mutableStateOf<String?>(null) } // "LIKED", "DOWNLOADED", or null
    var activeSubView by activeSubViewState
    var selectedPlaylist by remember { mutableStateOf<Playlist?>(null) }
    // Starts as the built-in playlists so cards show before the network answers; only
    // refreshPlaylists and the create flow replace it.
    var playlists by remember { mutableStateOf<List<Playlist>>(PUBLIC_PLAYLISTS) }
    val scope = rememberCoroutineScope()

    // Local helper launched in the screen's coroutine scope. It runs on first composition, after
    // leaving or deleting a playlist and after creating one. A thrown call or an unsuccessful
    // response leaves playlists as it was; an empty list leaves only the public playlists.
    fun refreshPlaylists() {
        scope.launch {
            try {
                val resp = ApiClient.apiService.getPlaylists()
                if (resp.success) {
                    // Start from the public playlists and let API entries replace or extend them,
                    // keeping the local cover art when the API entry has none.
                    val merged = linkedMapOf<Long, Playlist>()
                    // The linked map keeps insertion order: public playlists stay in their own
                    // order, an API entry with a known id overwrites in place, and new ids go at
                    // the end. Example: public ids 1 and 2 with API ids 2 and 7 give the order 1,
                    // 2, 7, where 2 is now the API copy.
                    for (pl in PUBLIC_PLAYLISTS) {
                        merged[pl.id] = pl
                    }
                    for (apiPlaylist in resp.data) {
                        val localPlaylist = merged[apiPlaylist.id]
                        // Example: if API playlist 2 has a null coverUrl and public playlist 2 has
                        // a cover, that cover is copied in. A new id with no cover stays null
                        // because localPlaylist is null for it.
                        merged[apiPlaylist.id] = apiPlaylist.copy(coverUrl = apiPlaylist.coverUrl ?: localPlaylist?.coverUrl)
                    }
                    playlists = merged.values.toList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition. It stays composed while
    // sub-views are shown because it comes before the early returns.
    LaunchedEffect(Unit) { refreshPlaylists() }

    var showCreateDialog by remember { mutableStateOf(false) }
    var newPlaylistName by remember { mutableStateOf("") }

    // Enabled only when there is something to close, so otherwise back goes to whatever handler
    // lies outside this screen. The when checks the dialog first, then the sub-view, then the
    // playlist, closing one layer per press.
    BackHandler(
        enabled = activeSubView != null || selectedPlaylist != null || showCreateDialog
    ) {
        when {
            showCreateDialog -> {
                showCreateDialog = false
                newPlaylistName = ""
            }
            // Closing the liked or downloads sub-view needs no refresh, because both lists come
            // from collected manager state.
            activeSubView != null -> activeSubView = null
            selectedPlaylist != null -> {
                // Leaving a playlist refreshes, so server-side changes made while inside it show
                // on return.
                selectedPlaylist = null
                refreshPlaylists()
            }
        }
    }

    // Each sub-view replaces the whole library and returns. Nothing below it is drawn while it is
    // open, including the create dialog and the floating controls.
    if (activeSubView == "LIKED") {
        LikedSongsScreen(
            likedSongs = liked,
            onBack = { activeSubView = null },
            onSongClick = { onSongClick(it, liked) }
        )
        return
    }

    if (activeSubView == "DOWNLOADED") {
        // The queue passed on click is built from downloadedSongs with toSong, so it matches the
        // rows that the sub-view shows.
        DownloadedSongsScreen(
            downloaded = downloadedSongs,
            onBack = { activeSubView = null },
            onSongClick = { onSongClick(it, downloadedSongs.map { d -> d.toSong() }) }
        )
        return
    }

    // Both leaving and deleting clear the selection and refresh, so the library list reflects the
    // server after either one.
    if (selectedPlaylist != null) {
        CustomPlaylistScreen(
            playlist = selectedPlaylist!!,
            allSongs = songs,
            onBack = {
                selectedPlaylist = null
                refreshPlaylists()
            },
            onSongClick = { clickedSong, playlistSongs -> onSongClick(clickedSong, playlistSongs) },
            onPlaylistDeleted = { 
                selectedPlaylist = null
                refreshPlaylists()
            }
        )
        return
    }

    // Create Playlist Dialog Box
    if (showCreateDialog) {
        // Dismissing or cancelling clears the typed name, so the next opening starts with an empty
        // field. The Create button is also disabled while the trimmed name is empty.
        AlertDialog(
            onDismissRequest = { 
                showCreateDialog = false
                newPlaylistName = "" 
            },
            title = { Text("Create New Playlist") },
            text = {
                Column {
                    Text(
                        text = "Give your playlist a name to sync to your cloud library.",
                        color = MelodyTextSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )
                    OutlinedTextField(
                        value = newPlaylistName,
                        onValueChange = { newPlaylistName = it },
                        label = { Text("New Playlist Name") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = MelodyPrimary,
                            unfocusedBorderColor = MelodyBorder,
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = { 
                        val nameTrimmed = newPlaylistName.trim()
                        if (nameTrimmed.isNotEmpty()) {
                            // Names that are blank or only whitespace never reach the server. If
                            // the call throws or success is false, the dialog stays open with the
                            // name kept, so the user can try again.
                            scope.launch {
                                try {
                                    val resp = ApiClient.apiService.createPlaylist(mapOf("name" to nameTrimmed))
                                    if (resp.isSuccessful && resp.body()?.get("success") == true) {
                                        // The returned playlist is appended at once so it shows
                                        // before the refresh finishes; the refresh then rebuilds
                                        // the list from the server.
                                        playlists = playlists + Gson().fromJson(Gson().toJson(resp.body()?.get("data")), Playlist::class.java)
                                        newPlaylistName = ""
                                        showCreateDialog = false
                                        // Refresh from server to ensure data consistency
                                        refreshPlaylists()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MelodyPrimary,
                        contentColor = MelodyOnPrimary
                    ),
                    enabled = newPlaylistName.trim().isNotEmpty()
                ) {
                    Text("Create")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { 
                        showCreateDialog = false
                        newPlaylistName = ""
                    }
                ) {
                    Text("Cancel", color = MelodyTextSecondary)
                }
            },
            containerColor = MelodyCardSolid
        )
    }

    // The Box stacks the scrolling list and the floating play and shuffle pill, which is aligned
    // to the bottom over the list.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MelodyBg),
        contentAlignment = Alignment.TopStart
    ) {
        // The 220dp bottom padding lets the last rows scroll above the floating pill drawn over
        // the list.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            contentPadding = PaddingValues(bottom = 220.dp)
        ) {
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The header back arrow calls onBackHome directly and is separate from the
                    // system back handling above.
                    IconButton(onClick = onBackHome) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Your Library",
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = "Your songs and playlists, all in one place",
                            fontSize = 13.sp,
                            color = MelodyTextSecondary
                        )
                    }
                    // defaultMinSize with a 1dp minimum height lowers Material's default minimum,
                    // so the small contentPadding decides the chip-like button's height.
                    Button(
                        onClick = { showCreateDialog = true },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = Color.White,
                        ),
                        shape = RoundedCornerShape(20.dp),
                        border = androidx.compose.foundation.BorderStroke(0.75.dp, MelodyPrimary.copy(alpha = 0.45f)),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                        modifier = Modifier.defaultMinSize(minHeight = 1.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MelodyPrimary,
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "Create",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = MelodyPrimary,
                        )
                    }
                }
            }

            // Section Filters
            item { LibraryFilterRowItem(filters, selectedFilterState)(this) }

            // The shortcut rows appear only under All, and their play buttons do nothing when
            // their list is empty.
            if (selectedFilter == "All") {
                item {
                    Column(
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "MADE FOR YOU",
                            color = MelodyPrimary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                        // Tapping a row opens its sub-view, while the round button plays that
                        // list, or opens the sub-view when the list is empty.
                        LibrarySummaryShortcuts(liked, downloadedSongsState, onSongClick, activeSubViewState)(this@item)
                    }
                }
            }

            // Under All or Playlists, user playlists are drawn first, then the curated ones. The
            // curated block reads PUBLIC_PLAYLISTS directly rather than the merged playlists, so
            // API data for those ids, such as a cover, does not reach these cards.
            if (selectedFilter == "All" || selectedFilter == "Playlists") {
                // User playlists from the API
                val userPlaylists = playlists.filter { !isSystemPlaylist(it.id) }
                // Keys are playlist ids. Compose requires lazy keys to be unique across the whole
                // column, including the curated block that follows.
                items(userPlaylists, key = { it.id }) { playlist ->
                    PlaylistCard(playlist = playlist, onClick = { selectedPlaylist = playlist })
                }
                // Curated/system playlists
                items(PUBLIC_PLAYLISTS, key = { it.id }) { playlist ->
                    val tracks = playlistTracksMap[playlist.id].orEmpty()
                    // The playing indicator is on only when the player is playing and the current
                    // song's id is among this playlist's tracks. The play button starts from the
                    // first track and does nothing for an empty list.
                    PlaylistCard(
                        playlist = playlist,
                        onClick = { selectedPlaylist = playlist },
                        isPlaying = isPlaying && tracks.any { it.id == currentSong?.id },
                        onPlayClick = { if (tracks.isNotEmpty()) onSongClick(tracks.first(), tracks) }
                    )
                }
            }

            // Shows a hint instead of an empty list. Otherwise each row plays with the liked list
            // as its queue.
            if (selectedFilter == "Liked Songs") {
                if (liked.isEmpty()) {
                    item {
                        Text(
                            text = "You haven't liked any songs yet. Tap the Heart icon on tracks to save them!",
                            modifier = Modifier.padding(16.dp),
                            color = MelodyTextSecondary,
                            fontSize = 14.sp
                        )
                    }
                } else {
                    // isPlaying is always false here, so these rows never show a playing state.
                    items(liked, key = { it.id }) { song ->
                        SongCard(song = song, isPlaying = false, onClick = { onSongClick(song, liked) })
                    }
                }
            }

            if (selectedFilter == "Downloaded") {
                if (downloadedSongs.isEmpty()) {
                    item {
                        Text(
                            text = "Tap the Download Arrow on the Home screen to save songs for offline listening.",
                            modifier = Modifier.padding(16.dp),
                            color = MelodyTextSecondary,
                            fontSize = 14.sp
                        )
                    }
                } else {
                    // Converted once per composition, so the item keys and every row's queue use
                    // the same list.
                    val list = downloadedSongs.map { it.toSong() }
                    items(list, key = { it.id }) { song ->
                        SongCard(song = song, isPlaying = false, onClick = { onSongClick(song, list) })
                    }
                }
            }

            if (selectedFilter == "Artists") {
                // A fixed list of names; tapping one hands its text to onArtistClick. These items
                // have no key, so Compose tracks them by position.
                val artists = listOf(
                    "Sidhu Moose Wala", "Yo Yo Honey Singh", "The Weeknd",
                    "Lana Del Rey", "Ariana Grande", "2Pac", "50 Cent"
                )
                items(artists) { artist ->
                    ArtistSearchRow(name = artist, onClick = { onArtistClick(artist) })
                }
            }
        }
        // Empty liked or downloaded lists fall back to all songs
        val activePlaylistTracks = when (selectedFilter) {
            "Liked Songs" -> liked.ifEmpty { songs }
            "Downloaded" -> downloadedSongs.map { it.toSong() }.ifEmpty { songs }
            else -> songs
        }
        // The pill sits above the navigation bar and is lifted to 142dp when a current song
        // exists, or 82dp otherwise. Both buttons use activePlaylistTracks, which follows the
        // selected filter.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = if (currentSong != null) 142.dp else 82.dp)
                .clip(RoundedCornerShape(50))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            androidx.compose.ui.graphics.Color(0xEE22222C),
                            androidx.compose.ui.graphics.Color(0xF615151D),
                        )
                    )
                )
                .border(1.dp, MelodyGlassHighlight, RoundedCornerShape(50))
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Plays from the first track of the active list; nothing happens when that list is
            // empty.
            Box(
                modifier = Modifier
                    .size(width = 44.dp, height = 36.dp)
                    .clip(RoundedCornerShape(50))
                    .clickable { if (activePlaylistTracks.isNotEmpty()) onSongClick(activePlaylistTracks.first(), activePlaylistTracks) },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.PlayArrow, contentDescription = "Play Library", modifier = Modifier.size(22.dp), tint = Color.White)
            }
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(18.dp)
                    .background(androidx.compose.ui.graphics.Color(0x28FFFFFF))
            )
            // Same size and shape as the play button, with the divider between them.
            Box(
                modifier = Modifier
                    .size(width = 44.dp, height = 36.dp)
                    .clip(RoundedCornerShape(50))
                    .clickable {
                        if (activePlaylistTracks.isNotEmpty()) {
                            // toggleShuffle flips the flag, so it is called only when shuffle is
                            // off, and pressing this button never turns shuffle off. The starting
                            // song is then picked at random from the active list.
                            if (!isShuffle) MelodyPlayerManager.toggleShuffle()
                            onSongClick(activePlaylistTracks.random(), activePlaylistTracks)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Shuffle, contentDescription = "Shuffle Library", modifier = Modifier.size(19.dp), tint = if (isShuffle) MelodyPrimary else Color.White)
            }
        }
    }
}

/**
 * Draws one tappable row with a tinted icon tile, a title and subtitle, and a separate round play
 * button. The button has its own clickable, so a tap on it is handled there and does not also open
 * the row.
 */
@Composable
internal fun EditorialShortcutRow(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onRowClick: () -> Unit,
    onPlayClick: () -> Unit,
) {
    // Padding placed before clip and clickable insets the ripple area by 18dp horizontally and 4dp
    // vertically. The second padding spaces the content inside that area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onRowClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(MelodyPrimary.copy(alpha = 0.14f))
                .border(0.75.dp, MelodyPrimary.copy(alpha = 0.35f), RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The title doubles as the icon's content description.
            Icon(icon, title, modifier = Modifier.size(24.dp), tint = MelodyPrimary)
        }
        Spacer(modifier = Modifier.width(14.dp))
        // Weight 1 lets the text take the remaining width. One line each with an ellipsis keeps
        // the row height fixed when the text is long.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(2.dp))
            Text(subtitle, color = MelodyTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(modifier = Modifier.width(10.dp))
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(androidx.compose.ui.graphics.Color(0xFF1C1C24))
                .border(0.75.dp, MelodyGlassBorder, CircleShape)
                .clickable(onClick = onPlayClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.PlayArrow, contentDescription = "Play", modifier = Modifier.size(20.dp), tint = Color.White)
        }
    }
}

/**
 * Shows one playlist's songs. It starts from songs matched locally from allSongs, then loads the
 * playlist from the API and merges the two, showing a spinner only while no songs are known. User
 * playlists get a delete button for the playlist and for each song, while system playlists get
 * neither.
 */
@Composable
fun CustomPlaylistScreen(
    playlist: Playlist,
    allSongs: List<Song> = emptyList(),
    onBack: () -> Unit,
    onSongClick: (Song, List<Song>) -> Unit,
    onPlaylistDeleted: () -> Unit
) {
    // Always enabled, so back calls onBack while this screen is composed.
    BackHandler(enabled = true) { onBack() }

    // Recomputed when the playlist or catalog changes; this is what the screen shows before or
    // without an API answer.
    val fallbackSongs = remember(playlist, allSongs) { getPlaylistSongsFallback(playlist, allSongs) }
    // remember has no keys, so this takes fallbackSongs only on first composition. Later changes
    // arrive through the effects below and loadSongs.
    val songsState = remember { mutableStateOf(fallbackSongs) }
    var songs by songsState
    val isLoadingState = remember { mutableStateOf(fallbackSongs.isEmpty()) }
    var isLoading by isLoadingState
    var showDeleteConfirm by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Covers a catalog that was empty at first and filled in later: songs is set only if it is
    // still empty.
    LaunchedEffect(fallbackSongs) {
        if (songs.isEmpty() && fallbackSongs.isNotEmpty()) {
            songs = fallbackSongs
            isLoading = false
        }
    }

    // Recomputes the local match when allSongs changes and replaces songs outright when the new
    // match is longer. Example: three songs shown and a fallback of five gives the five fallback
    // songs, in fallback order.
    LaunchedEffect(allSongs) {
        val fallback = getPlaylistSongsFallback(playlist, allSongs)
        if (fallback.isNotEmpty()) {
            if (songs.isEmpty() || songs.size < fallback.size) {
                songs = fallback
                isLoading = false
            }
        }
    }

    // The merge puts API songs first, in API order, then any local matches the API did not return.
    // Example: API [A, B] with fallback [B, C] gives [A, B, C]. If both are empty, the shown list
    // is emptied only when the API answered.
    fun loadSongs() = com.renmerix.music.ui.screens.loadSongs(scope, playlist, fallbackSongs, songsState, isLoadingState)

    // Keyed on the playlist id, so it reloads when a different playlist is passed in, not when the
    // catalog changes.
    LaunchedEffect(playlist.id) { loadSongs() }

    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm = false
                    scope.launch {
                        // runCatching swallows a failed delete, and onPlaylistDeleted runs either
                        // way. The parent then clears its selection and refreshes from the server.
                        runCatching { ApiClient.apiService.deletePlaylist(playlist.id) }
                        onPlaylistDeleted()
                    }
                }) { Text("Delete", color = MelodyDestructive, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) {
                    Text("Cancel", color = MelodyTextSecondary)
                }
            },
            title = { Text("Delete Playlist", color = Color.White) },
            text = {
                Text("Are you sure you want to delete '${playlist.name}'? This cannot be undone.", color = MelodyTextSecondary)
            },
            containerColor = MelodyCardSolid
        )
    }

    // The 180dp bottom padding leaves room below the last song row.
    LazyColumn(modifier = Modifier.fillMaxSize().background(MelodyBg), contentPadding = PaddingValues(bottom = 180.dp)) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(top = 14.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = playlist.name,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                    Text(
                        text = "${songs.size} songs",
                        fontSize = 13.sp,
                        color = MelodyTextSecondary
                    )
                }
                // The delete icon appears only for playlists that are not system playlists.
                if (!isSystemPlaylist(playlist.id)) {
                    IconButton(onClick = { showDeleteConfirm = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete Playlist", tint = MelodyTextSecondary)
                    }
                }
            }
        }
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The cover is built from the first song; with no songs, nothing is drawn above
                // the play button.
                songs.firstOrNull()?.let { heroSeed ->
                    PlaylistCover(song = heroSeed, modifier = Modifier.size(156.dp))
                }
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = { if (songs.isNotEmpty()) onSongClick(songs.first(), songs) },
                    enabled = songs.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MelodyPrimary,
                        contentColor = MelodyOnPrimary
                    )
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Play")
                }
            }
        }
        // Download all / remove offline copies, and play.
        item { CustomPlaylistHeaderItem(songsState, onSongClick) }
        // The spinner replaces the rows only while loading. Once loading ends, an empty list shows
        // a hint instead.
        if (isLoading) {
            item {
                Box(modifier = Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MelodyPrimary)
                }
            }
        } else if (songs.isEmpty()) {
            item {
                Text(
                    text = "Empty playlist. Go to Library to add songs to your playlists!",
                    modifier = Modifier.padding(16.dp),
                    color = MelodyTextSecondary,
                    fontSize = 14.sp
                )
            }
        } else {
            // System playlists pass a null onDelete, so their rows get no delete action.
            val isDeletable = !isSystemPlaylist(playlist.id)
            items(songs, key = { it.id }) { song ->
                PlaylistSongRow(
                    song = song,
                    modifier = Modifier.clickable { onSongClick(song, songs) },
                    onDelete = if (isDeletable) fun() {
                        // The song is dropped from the shown list by id only when the server
                        // removed it; a failed call leaves the row in place.
                        scope.launch {
                            val removed = runCatching {
                                ApiClient.apiService.removeSongFromPlaylist(playlist.id, song.id)
                            }.getOrNull()?.isSuccessful == true
                            if (removed) songs = songs.filter { it.id != song.id }
                        }
                    } else null
                )
            }
        }
    }
}

/**
 * Shows the liked songs passed in, with a play button and one row per song. onSongClick takes only
 * the song, so the caller supplies the queue, which here in LibraryScreen is the liked list.
 */
@Composable
fun LikedSongsScreen(
    likedSongs: List<Song>,
    onBack: () -> Unit,
    onSongClick: (Song) -> Unit
) {
    // Always enabled, so back closes this view through onBack.
    BackHandler(enabled = true) { onBack() }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MelodyBg),
        contentPadding = PaddingValues(bottom = 180.dp)
    ) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(top = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Text(
                    text = "Liked Songs",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "${likedSongs.size} songs",
                    fontSize = 13.sp,
                    color = MelodyTextSecondary
                )
            }
        }

        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A fixed gradient tile with a heart icon serves as the header art and does not
                // depend on the songs.
                Box(
                    modifier = Modifier
                        .size(156.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color(0xFF4a00e0), Color(0xFF8e2de2))
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Favorite,
                        contentDescription = "Liked Hearts",
                        modifier = Modifier.size(48.dp),
                        tint = Color.White
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Starts from the first liked song and is disabled for an empty list.
                Button(
                    onClick = PlayFirstSongAction(onSongClick, likedSongs),
                    enabled = likedSongs.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MelodyPrimary,
                        contentColor = MelodyOnPrimary
                    )
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Play")
                }
            }
        }

        // Download all and play.
        item { LikedSongsHeaderItem(likedSongs, onSongClick).invoke(this) }

        // An empty list shows a single hint row; otherwise each song is keyed by its id.
        if (likedSongs.isEmpty()) {
            item {
                Text(
                    text = "You haven't liked any songs yet.",
                    modifier = Modifier.padding(16.dp),
                    color = MelodyTextSecondary
                )
            }
        } else {
            items(likedSongs, key = { it.id }) { song ->
                PlaylistSongRow(song = song, modifier = Modifier.clickable(onClick = PlaySongAction(onSongClick, song)))
            }
        }
    }
}

/**
 * Uses the same layout for downloaded songs. Each DownloadedSong is converted with toSong before
 * it is shown or passed on, and the caller builds the queue.
 */
@Composable
fun DownloadedSongsScreen(
    downloaded: List<DownloadedSong>,
    onBack: () -> Unit,
    onSongClick: (Song) -> Unit
) {
    // Always enabled, so back closes this view through onBack.
    BackHandler(enabled = true) { onBack() }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MelodyBg),
        contentPadding = PaddingValues(bottom = 180.dp)
    ) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(top = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Text(
                    text = "Your Downloads",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "${downloaded.size} songs",
                    fontSize = 13.sp,
                    color = MelodyTextSecondary
                )
            }
        }

        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(156.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color(0xFF1cb5e0), Color(0xFF000851))
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.CloudDone,
                        contentDescription = "Downloads Cloud Pass",
                        modifier = Modifier.size(48.dp),
                        tint = Color.White
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Plays the first download, converted with toSong, and is disabled when there are
                // none.
                Button(
                    onClick = { if (downloaded.isNotEmpty()) onSongClick(downloaded.first().toSong()) },
                    enabled = downloaded.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MelodyPrimary,
                        contentColor = MelodyOnPrimary
                    )
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Play")
                }
            }
        }

        if (downloaded.isEmpty()) {
            item {
                Text(
                    text = "Download audio tracks to enjoy playing seamlessly without data connections.",
                    modifier = Modifier.padding(16.dp),
                    color = MelodyTextSecondary
                )
            }
        } else {
            // Both the key and the row call toSong, so the key is the converted song's id, and
            // those ids must be unique across the downloaded list.
            items(downloaded, key = { it.toSong().id }) { downloadedSong ->
                val song = downloadedSong.toSong()
                PlaylistSongRow(song = song, modifier = Modifier.clickable { onSongClick(song) })
            }
        }
    }
}
