/*
 * Draws the full-screen player for one song: a blurred cover backdrop, a header with back and like
 * buttons, and a middle area that switches between a now-playing view, the up-next queue and a
 * lyrics list. Below it sit an error banner, a seek slider, the transport controls and a tab bar.
 * Position, play state and the transport actions come in as parameters and callbacks. Likes,
 * queue, shuffle, repeat, buffering, errors and EQ state are collected from MelodyPlayerManager
 * flows, and download state comes from MelodyDownloadManager. Lyrics are fetched off the main
 * thread once per song id, and the current progress picks the active synced line, which drives
 * both the three-line preview and the lyrics auto-scroll.
 */
package com.renmerix.music.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.LyricLine
import com.renmerix.music.data.model.Song
import com.renmerix.music.data.model.findActiveLyricIndex
import com.renmerix.music.data.model.parseLrc
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.player.RepeatState
import com.renmerix.music.ui.theme.MelodyBg as melodyBg
import com.renmerix.music.ui.theme.MelodyGlassBorder as melodyGlassBorder
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary
import com.renmerix.music.ui.theme.MelodyPrimaryLight as melodyPrimaryLight
import com.renmerix.music.ui.theme.MelodyTextMuted as melodyTextMuted
import com.renmerix.music.ui.theme.MelodyTextSecondary as melodyTextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Renders nothing for a null song. Otherwise progressMs and durationMs are read on every
 * recomposition to place the slider, the time labels and the active lyric. onSeekTo is called when
 * the slider is released and is also handed to every synced lyric row. onTogglePlay serves both
 * the play button and the error banner's retry tap.
 */
@Composable
fun FullPlayerSheet(
    song: Song?,
    isPlaying: Boolean,
    progressMs: Long,
    durationMs: Long,
    onTogglePlay: () -> Unit,
    onNext: () -> Unit,
    onPrev: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before any remember call takes the local tab, theme and equalizer state out of
    // composition while the song is null. They start again at PLAYING, COVER and closed when a
    // song comes back.
    if (song == null) return

    // Read here because the download manager calls in the click handlers below need a Context, and
    // those handlers are plain lambdas that cannot read composition locals.
    val context = LocalContext.current
    // Not keyed on the song, so the chosen art style survives track changes. Only the pills in the
    // Playing tab change it.
    var selectedTheme by remember { mutableStateOf(PlayerTheme.COVER) }

    // Also unkeyed. It is changed by the bottom tab bar, the queue button in the controls row and
    // a tap on the lyric preview, and it decides both the header title and which branch of the
    // middle area is drawn.
    var activeTab by remember { mutableStateOf(PlayerTab.PLAYING) }
    // Only the equalizer button sets this to true and only the sheet's onDismiss sets it back, so
    // an open sheet stays open across tab and song changes.
    var isEqualizerOpen by remember { mutableStateOf(false) }
    
    val likedIds by MelodyPlayerManager.likedSongIds.collectAsState()
    // Derived on each recomposition from the collected set, so the heart changes as soon as
    // toggleLike updates likedSongIds, without any local copy.
    val isLiked = likedIds.contains(song.id)
    
    // Global EQ hookup
    val eqEnabled by MelodyPlayerManager.eqEnabled.collectAsState()

    // Queue hookup
    val queue by MelodyPlayerManager.queue.collectAsState()

    // Download support hookup
    val downloadedSongs by MelodyDownloadManager.downloadedSongs.collectAsState()
    // The ids being downloaded and the per-id progress are separate flows, so a song can be marked
    // downloading before its progress map has an entry.
    val downloadingIds by MelodyDownloadManager.downloadingIds.collectAsState()
    val downloadProgressMap by MelodyDownloadManager.downloadProgress.collectAsState()
    
    // A song counts as downloaded when any stored record has a matching songId. In the click
    // handler isDownloaded is checked first, while in the icon isDownloading is checked first.
    val isDownloaded = downloadedSongs.any { it.songId == song.id }
    val isDownloading = downloadingIds.contains(song.id)
    // Null when the map has no entry for this song; the spinner is then drawn without a number.
    val dlProgress = downloadProgressMap[song.id]

    // Live playback state
    val isBuffering by MelodyPlayerManager.isBuffering.collectAsState()
    val playbackError by MelodyPlayerManager.playbackError.collectAsState()
    val isShuffle by MelodyPlayerManager.isShuffle.collectAsState()
    val repeatState by MelodyPlayerManager.repeatState.collectAsState()
    
    // These four values are remembered with song.id as the key, so a new song starts from fresh
    // state instead of showing the previous song's lines until the fetch resets them.
    var syncedLyrics by remember(song.id) { mutableStateOf<List<LyricLine>>(emptyList()) }
    var plainLyrics by remember(song.id) { mutableStateOf<List<String>>(emptyList()) }
    var isInstrumental by remember(song.id) { mutableStateOf(false) }
    // Starts true so the first frame for a song shows the loading spinner and fetching text rather
    // than the no-lyrics message.
    var isLyricsLoading by remember(song.id) { mutableStateOf(true) }

    // Restarts whenever the song id changes, which cancels a fetch still running for the previous
    // song so its result cannot be written over the new song's lyrics. The explicit reset keeps
    // the loading flag true and both lists empty for the whole fetch.
    LaunchedEffect(song.id) {
        isLyricsLoading = true
        syncedLyrics = emptyList()
        plainLyrics = emptyList()
        isInstrumental = false
        
        // fetchLyrics runs on the IO dispatcher to keep the call off the main thread. A null
        // result or found false leaves both lists empty and isInstrumental false, which the views
        // show as the no-lyrics text.
        val res = withContext(Dispatchers.IO) { fetchLyrics(song) }
        if (res != null && res.found) {
            isInstrumental = res.instrumental
            // Synced lines are kept only when parsing yields at least one line. Otherwise the
            // plain text becomes the fallback in both the preview and the lyrics tab.
            val parsed = parseLrc(res.syncedLyrics)
            if (parsed.isNotEmpty()) {
                syncedLyrics = parsed
            }
            if (!res.plainLyrics.isNullOrBlank()) {
                // Splits on Unix or Windows line endings, trims each piece and drops the empty
                // ones. For example, "Hello", a blank line and "  world " give the two entries
                // Hello and world.
                plainLyrics = res.plainLyrics.split(Regex("\\r?\\n")).map { it.trim() }.filter { it.isNotEmpty() }
            }
        }
        // Cleared whether or not anything was found, so the spinner and the fetching text always
        // end once the call returns.
        isLyricsLoading = false
    }

    // Recomputed whenever the lines or the progress change, so the active line follows playback
    // tick by tick. The code below treats a negative result as no active line: the auto-scroll
    // skips it, no row is highlighted and the preview falls back to the first line.
    val activeLyricIndex = remember(syncedLyrics, progressMs) { findActiveLyricIndex(syncedLyrics, progressMs) }
    // Unkeyed, so the list keeps its scroll position across recompositions. Only the synced-lyrics
    // list is bound to it, and that is the list the effect below scrolls.
    val lyricsListState = rememberLazyListState()
    // Keyed on the tab as well as the index, so opening the Lyrics tab scrolls straight to the
    // current line instead of waiting for the next line change. The condition means nothing
    // scrolls while another tab is shown.
    LaunchedEffect(activeLyricIndex, activeTab) {
        if (activeTab == PlayerTab.LYRICS && activeLyricIndex >= 0 && syncedLyrics.isNotEmpty()) {
            try {
                // Keep the active line two rows below the top of the list
                lyricsListState.animateScrollToItem((activeLyricIndex - 2).coerceAtLeast(0))
            } catch (e: Exception) {
                // Scroll failures are ignored
            }
        }
    }

    // Springs the round cover to full size while playing and down to 0.94 when paused. A damping
    // ratio below 1 gives a slight overshoot. Only the COVER theme applies this scale.
    val coverScale by animateFloatAsState(
        targetValue = if (isPlaying) 1.0f else 0.94f,
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = 200f
        ),
        label = "cover_scale"
    )
    // Holds the thumb position as a 0 to 1 fraction during a drag. It is read only while
    // isDragging is true, so the value left from an earlier drag never shows once playback
    // progress takes over again.
    var sliderValue by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }

    // While dragging, the thumb follows the finger instead of playback updates, so incoming
    // progress cannot pull it back mid-drag. Otherwise it is progress over duration, clamped to 0
    // to 1: 30000 ms of 120000 ms gives 0.25, and a progress past the end still gives 1. A zero or
    // negative duration gives 0, which avoids dividing by zero.
    val progress = when {
        isDragging -> sliderValue
        durationMs > 0 -> (progressMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }

    // During a drag the labels preview the target time, which is sliderValue times duration. For
    // example, 0.5 of 200000 ms shows 1:40 elapsed and -1:40 remaining before any seek happens.
    val currentDisplayMs = if (isDragging) (sliderValue * durationMs).toLong() else progressMs

    // Children are drawn in order: the blurred cover, the darkening gradient, the content column
    // and, last and therefore on top, the equalizer sheet when it is open.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(melodyBg)
    ) {
        // Blurred cover backdrop
        AsyncImage(
            model = song.getFullCoverUrl(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.62f)
                .scale(1.3f)
                .blur(54.dp)
                .alpha(0.55f),
            contentScale = ContentScale.Crop
        )
        
        // Dark gradient over the backdrop to keep text readable
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to Color(0x400B0B0F),
                            0.38f to Color(0x990B0B0F),
                            0.62f to Color(0xFA0B0B0F),
                            1.0f to Color(0xFF0B0B0F)
                        )
                    )
                )
        )

        // The insets keep the content clear of the status and navigation bars while the backdrop
        // behind it still fills the whole screen. Each tab's middle area takes weight 1, so the
        // banner, slider, controls and tab bar keep their place at the bottom whatever tab is
        // shown.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 22.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceBetween puts back and like at the edges with the title between them. The title
            // stays centred because both buttons have the same 42 dp size.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back button
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(Color(0x38FFFFFF))
                        .border(0.75.dp, Color(0x2EFFFFFF), CircleShape)
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack, 
                        contentDescription = "Back", 
                        modifier = Modifier.size(20.dp), 
                        tint = Color.White
                    )
                }
                
                // Header title for the active tab
                Text(
                    text = when (activeTab) {
                        PlayerTab.PLAYING -> "Now Playing"
                        PlayerTab.QUEUE -> "Your Queue"
                        PlayerTab.LYRICS -> "Lyrics"
                    },
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )

                // Like toggle
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(Color(0x38FFFFFF))
                        .border(0.75.dp, Color(0x2EFFFFFF), CircleShape)
                        .clickable { MelodyPlayerManager.toggleLike(song) },
                    contentAlignment = Alignment.Center
                ) {
                    // The filled heart and primary tint mark a liked song. Tapping the box calls
                    // toggleLike, and the icon flips once likedSongIds emits the new set.
                    Icon(
                        imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = "Like",
                        modifier = Modifier.size(20.dp),
                        tint = if (isLiked) melodyPrimary else Color.White
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Exactly one branch is drawn per tab, and each sizes its main block with weight 1 so
            // it takes whatever height the fixed rows leave.
            when (activeTab) {
                // Playing tab: theme pills and utility buttons, the art for the chosen theme,
                // title and artist, then a three-line lyric preview.
                PlayerTab.PLAYING -> {
                    // Playing tab header pills (theme variants + equalizer and download)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Theme variants toggle cluster
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(Color(0x24000000))
                                .border(0.75.dp, melodyGlassBorder, RoundedCornerShape(50))
                                .padding(3.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each pair maps a theme to its pill label. The list order is the
                            // left-to-right order on screen, and tapping a pill writes its theme
                            // into selectedTheme.
                            val themes = listOf(
                                PlayerTheme.COVER to "Circle",
                                PlayerTheme.VINYL to "Vinyl",
                                PlayerTheme.WAVEFORM to "Wave"
                            )
                            themes.forEach { (theme, label) ->
                                val isSelected = selectedTheme == theme
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(50))
                                        .background(if (isSelected) melodyPrimary else Color.Transparent)
                                        .clickable { selectedTheme = theme }
                                        .padding(horizontal = 12.dp, vertical = 4.dp)
                                ) {
                                    Text(
                                        text = label,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        color = if (isSelected) melodyOnPrimary else Color(0xCCFFFFFF)
                                    )
                                }
                            }
                        }

                        // Right utilities: Equalizer and Offline Download
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Equalizer button
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(CircleShape)
                                    .background(if (eqEnabled) melodyPrimary.copy(alpha = 0.2f) else Color(0x24000000))
                                    .border(0.75.dp, if (eqEnabled) melodyPrimary.copy(alpha = 0.5f) else melodyGlassBorder, CircleShape)
                                    .clickable { isEqualizerOpen = true },
                                contentAlignment = Alignment.Center
                            ) {
                                // Tinted by the global eqEnabled flag, so the button shows whether
                                // the equalizer is on even while the sheet is closed. A tap only
                                // opens the sheet and does not toggle the equalizer.
                                Icon(
                                    imageVector = Icons.Filled.Tune,
                                    contentDescription = "Equalizer",
                                    modifier = Modifier.size(16.dp),
                                    tint = if (eqEnabled) melodyPrimary else Color.White.copy(alpha = 0.85f)
                                )
                            }
                            
                            // Download button
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(CircleShape)
                                    .background(if (isDownloaded) melodyPrimary.copy(alpha = 0.2f) else Color(0x24000000))
                                    .border(0.75.dp, if (isDownloaded) melodyPrimary.copy(alpha = 0.5f) else melodyGlassBorder, CircleShape)
                                    .clickable {
                                        // A tap on a downloaded song removes its download, and a
                                        // tap on an undownloaded one starts it. Taps during a
                                        // download fall through both branches, so no second
                                        // download of the same song is started.
                                        if (isDownloaded) {
                                            MelodyDownloadManager.removeDownload(context, song.id)
                                        } else if (!isDownloading) {
                                            MelodyDownloadManager.downloadSong(context, song)
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // While downloading, the button shows a spinner with the progress
                                // value, if any, in a 7 sp label on top. Otherwise a done or
                                // download icon shows the stored state.
                                if (isDownloading) {
                                    Box(contentAlignment = Alignment.Center) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(18.dp),
                                            color = melodyPrimaryLight,
                                            strokeWidth = 2.dp
                                        )
                                        if (dlProgress != null) {
                                            Text(
                                                text = "$dlProgress",
                                                fontSize = 7.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = Color.White
                                            )
                                        }
                                    }
                                } else {
                                    Icon(
                                        imageVector = if (isDownloaded) Icons.Filled.DownloadDone else Icons.Filled.FileDownload,
                                        contentDescription = "Offline Download",
                                        modifier = Modifier.size(16.dp),
                                        tint = if (isDownloaded) melodyPrimary else Color.White.copy(alpha = 0.85f)
                                    )
                                }
                            }
                        }
                    }

                    // Turntable / waveform / circular cover for the selected theme
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Art for the chosen theme. Only COVER uses coverScale and the play-state
                        // border, while VINYL and WAVEFORM are just given the song and the play
                        // state.
                        when (selectedTheme) {
                            PlayerTheme.COVER -> {
                                // sizeIn first caps the incoming width at 268 dp, and fillMaxWidth
                                // then takes 72 % of that capped width. On a 360 dp area this
                                // gives about 193 dp, with a 1:1 ratio that keeps the circle
                                // round. Scale comes before shadow, clip and border, so all of
                                // them shrink with the cover when playback pauses.
                                AsyncImage(
                                    model = song.getFullCoverUrl(),
                                    contentDescription = song.title,
                                    modifier = Modifier
                                        .sizeIn(maxWidth = 268.dp, maxHeight = 268.dp)
                                        .fillMaxWidth(0.72f)
                                        .aspectRatio(1f)
                                        .scale(coverScale)
                                        .shadow(
                                            elevation = 32.dp,
                                            shape = CircleShape,
                                            spotColor = melodyPrimary,
                                            ambientColor = melodyPrimary
                                        )
                                        .clip(CircleShape)
                                        .border(
                                            width = if (isPlaying) 2.dp else 1.5.dp,
                                            color = if (isPlaying) melodyPrimary.copy(alpha = 0.55f) else Color(0x2EFFFFFF),
                                            shape = CircleShape
                                        ),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            PlayerTheme.VINYL -> {
                                VinylTurntableView(song = song, isPlaying = isPlaying)
                            }
                            PlayerTheme.WAVEFORM -> {
                                WaveformAuraView(song = song, isPlaying = isPlaying)
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Song info header strip (compact)
                    Text(
                        text = song.title,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 23.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = song.artist,
                        modifier = Modifier.fillMaxWidth(),
                        color = melodyTextSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // Lyric preview: previous, current and next line
                    val prevLyric = if (syncedLyrics.isNotEmpty() && activeLyricIndex > 0) syncedLyrics[activeLyricIndex - 1].text else ""
                    // The priority matches the lyrics tab: loading text, then instrumental, then
                    // the synced line at the active index (the first line while no line is
                    // active), then the first plain line, then a prompt. The line above is shown
                    // only for synced lyrics at index 1 or more.
                    val activeLyric = when {
                        isLyricsLoading -> "Fetching live lyrics..."
                        isInstrumental -> "Instrumental track"
                        syncedLyrics.isNotEmpty() -> syncedLyrics[activeLyricIndex.coerceAtLeast(0)].text
                        plainLyrics.isNotEmpty() -> plainLyrics.first()
                        else -> "Tap to view lyrics"
                    }
                    val nextLyric = if (syncedLyrics.isNotEmpty()) (syncedLyrics.getOrNull(activeLyricIndex.coerceAtLeast(0) + 1)?.text ?: "") else if (plainLyrics.size > 1) plainLyrics[1] else ""

                    // Tapping anywhere in the preview switches to the Lyrics tab, where the full
                    // list is shown.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .clickable { activeTab = PlayerTab.LYRICS }
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Empty strings still take one line of height each, so the preview keeps
                        // the same height as lines appear at the start and end of a song.
                        Text(
                            text = prevLyric,
                            fontSize = 13.sp,
                            color = Color(0x4DFFFFFF),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            text = activeLyric,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            text = nextLyric,
                            fontSize = 13.sp,
                            color = Color(0x4DFFFFFF),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // Queue tab: a highlighted card for the current song, then every queue entry after
                // it.
                PlayerTab.QUEUE -> {
                    // The current position is the first queue entry with this song's id, so with
                    // duplicates the earlier copy counts. Queue A, B, C, D while B plays gives
                    // index 1 and up next C, D. If the song is last, or not in the queue at all,
                    // up next is empty.
                    val currentIndex = queue.indexOfFirst { it.id == song.id }
                    val actualUpNext = if (currentIndex >= 0 && currentIndex + 1 < queue.size) {
                        queue.subList(currentIndex + 1, queue.size)
                    } else {
                        emptyList()
                    }
                    Column(
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The count covers only the entries after the current song, not the
                            // whole queue.
                            Text(
                                text = "UP NEXT · ${actualUpNext.size}",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp,
                                color = melodyTextSecondary
                            )
                            if (actualUpNext.isNotEmpty()) {
                                // Shown only when something is up next. It calls clearUpcomingQueue on the
                                // manager, and the list updates once the queue flow emits.
                                Text(
                                    text = "Clear All",
                                    fontSize = 12.sp,
                                    color = melodyPrimary,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable(onClick = ClearUpcomingQueue)
                                        .padding(horizontal = 8.dp, vertical = 4.dp)
                                )
                            }
                        }

                        // Currently playing track card
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(18.dp))
                                .background(Color(0x1EFFFFFF))
                                .border(1.dp, melodyPrimary.copy(alpha = 0.45f), RoundedCornerShape(18.dp))
                                .padding(10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AsyncImage(
                                model = song.getFullCoverUrl(),
                                contentDescription = song.title,
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(12.dp)),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = song.title,
                                    color = melodyPrimaryLight,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                Text(
                                    text = song.artist,
                                    color = melodyTextSecondary,
                                    fontSize = 12.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // A fixed glyph that marks the current-track card; it does not change
                            // with isPlaying.
                            Icon(
                                Icons.Filled.GraphicEq,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = melodyPrimary
                            )
                        }

                        Spacer(modifier = Modifier.height(10.dp))
                        
                        // An empty up-next list shows a centred message in the same weighted space
                        // the list would have used.
                        if (actualUpNext.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("No upcoming tracks in queue", fontSize = 13.sp, color = melodyTextSecondary)
                            }
                        } else {
                            LazyColumn(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Keys join id and position because the same song can appear more
                                // than once, and LazyColumn needs unique keys. The index counts
                                // from the first up-next entry, not from the start of the queue.
                                itemsIndexed(
                                    actualUpNext,
                                    key = SongKey
                                ) { index, queueSong ->
                                    QueueItem(
                                        song = queueSong,
                                        index = index,
                                        onClick = { MelodyPlayerManager.playSong(queueSong, queue) },
                                        onRemove = { MelodyPlayerManager.removeFromQueue(queueSong.id) }
                                    )
                                }
                            }
                        }
                    }
                }
                // Lyrics tab: a header card for the song, then a body chosen in the same order as
                // the preview.
                PlayerTab.LYRICS -> {
                    Column(
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    ) {
                        // Current playing track header badge at top of Lyrics tab
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(18.dp))
                                .background(Color(0x16FFFFFF))
                                .border(0.75.dp, melodyGlassBorder, RoundedCornerShape(18.dp))
                                .padding(10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AsyncImage(
                                model = song.getFullCoverUrl(),
                                contentDescription = song.title,
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(RoundedCornerShape(10.dp)),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = song.title,
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                                Text(
                                    text = song.artist,
                                    color = melodyTextSecondary,
                                    fontSize = 12.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // The SYNCED badge appears only when timed lines were parsed, which
                            // tells the auto-scrolling list apart from the static plain list.
                            if (syncedLyrics.isNotEmpty()) {
                                Surface(
                                    shape = RoundedCornerShape(50),
                                    color = melodyPrimary.copy(alpha = 0.16f)
                                ) {
                                    Text(
                                        text = "SYNCED",
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = melodyPrimary
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Expanded and scrollable lyric list
                        Box(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // Order matters here. A result marked instrumental shows its message
                            // even if it also carried lyric text, and synced lines take precedence
                            // over plain ones.
                            if (isLyricsLoading) {
                                CircularProgressIndicator(color = melodyPrimary)
                            } else if (isInstrumental) {
                                Text("Instrumental Track", fontSize = 15.sp, color = melodyTextSecondary)
                            } else if (syncedLyrics.isNotEmpty()) {
                                // This is the only list bound to lyricsListState, so only synced
                                // lyrics follow playback through the auto-scroll effect.
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    state = lyricsListState,
                                    contentPadding = PaddingValues(vertical = 24.dp),
                                    verticalArrangement = Arrangement.spacedBy(16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // A row is active when its index equals activeLyricIndex, so
                                    // with a negative index no row is highlighted. Each row also
                                    // receives onSeekTo unchanged.
                                    items(
                                        count = syncedLyrics.size,
                                        key = LyricsItemKey({ index, _ -> index }, syncedLyrics),
                                        contentType = LyricsContentType(syncedLyrics)
                                    ) { index -> LyricsItemContent(syncedLyrics, activeLyricIndex, onSeekTo)(this, index) }
                                }
                            } else if (plainLyrics.isNotEmpty()) {
                                // Plain lyrics carry no timing, so this list has no state of its
                                // own and never auto-scrolls.
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    contentPadding = PaddingValues(vertical = 16.dp),
                                    verticalArrangement = Arrangement.spacedBy(12.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    items(
                                        count = plainLyrics.size,
                                        key = PlainLyricsItemKey({ index, _ -> index }, plainLyrics),
                                        contentType = PlainLyricsContentType(plainLyrics)
                                    ) { index -> PlainLyricsItemContent(plainLyrics)(this, index) }
                                }
                            } else {
                                Text(
                                    text = "Lyrics aren't available for this track yet.",
                                    fontSize = 14.sp,
                                    color = melodyTextSecondary,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }

            // Playback error banner
            if (playbackError != null) {
                // Shown only while the manager reports an error. Tapping the banner calls the same
                // onTogglePlay as the play button, which is the retry its text asks for.
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0x33EF4444))
                        .clickable { onTogglePlay() }
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Filled.ErrorOutline, null,
                        modifier = Modifier.size(16.dp), tint = Color(0xFFFCA5A5))
                    Text(
                        text = "$playbackError · Tap Play to retry",
                        fontSize = 11.5.sp,
                        color = Color(0xFFFECACA),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // The slider below seeks only once, on release. Each drag change sets isDragging and
            // the fraction, and the finish callback clears the flag and calls onSeekTo with
            // fraction times duration, so 0.25 of 200000 ms seeks to 50000 ms. With a zero
            // duration the target is always 0.
            Spacer(modifier = Modifier.height(6.dp))

            // Playback slider and time labels
            Slider(
                value = progress,
                onValueChange = {
                    isDragging = true
                    sliderValue = it
                },
                onValueChangeFinished = {
                    isDragging = false
                    onSeekTo((sliderValue * durationMs).toLong())
                },
                modifier = Modifier.fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = melodyPrimary,
                    activeTrackColor = melodyPrimary,
                    inactiveTrackColor = Color(0x2CFFFFFF)
                )
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Elapsed time is on the left and remaining time, with a minus sign, is on the
                // right. Both follow the drag preview while the thumb moves.
                Text(
                    text = formatTime(currentDisplayMs),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    color = melodyTextSecondary
                )
                Text(
                    text = formatRemaining(currentDisplayMs, durationMs),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    color = melodyTextSecondary
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Master controls (shuffle · previous · play · next · queue)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shuffle state lives in the manager. The button only asks it to toggle, and the
                // tint follows the collected isShuffle flag.
                IconButton(onClick = ToggleShuffle) {
                    Icon(Icons.Filled.Shuffle, contentDescription = "Shuffle", modifier = Modifier.size(22.dp), tint = if (isShuffle) melodyPrimary else Color(0x88FFFFFF))
                }
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF1A1A22))
                        .border(0.75.dp, melodyGlassBorder, CircleShape)
                        .clickable { onPrev() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.SkipPrevious, contentDescription = "Previous", modifier = Modifier.size(26.dp), tint = Color.White)
                }
                // The play button keeps calling onTogglePlay while buffering; only its content
                // switches from the play or pause icon to a spinner.
                FloatingActionButton(
                    onClick = onTogglePlay,
                    modifier = Modifier.size(68.dp),
                    shape = CircleShape,
                    containerColor = melodyPrimary,
                    contentColor = melodyOnPrimary
                ) {
                    if (isBuffering) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = melodyOnPrimary,
                            strokeWidth = 3.dp
                        )
                    } else {
                        Icon(
                            imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (isPlaying) "Pause" else "Play",
                            modifier = Modifier.size(34.dp)
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF1A1A22))
                        .border(0.75.dp, melodyGlassBorder, CircleShape)
                        .clickable { onNext() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.SkipNext, contentDescription = "Next", modifier = Modifier.size(26.dp), tint = Color.White)
                }
                // Switches between Queue and Playing, and from the Lyrics tab it goes to Queue.
                // The tint marks the Queue tab as active.
                IconButton(onClick = { activeTab = if (activeTab == PlayerTab.QUEUE) PlayerTab.PLAYING else PlayerTab.QUEUE }) {
                    Icon(
                        Icons.AutoMirrored.Filled.QueueMusic,
                        contentDescription = "Queue", modifier = Modifier.size(24.dp),
                        tint = if (activeTab == PlayerTab.QUEUE) melodyPrimary else Color(0x88FFFFFF)
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Tab switcher and repeat toggle
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFF15151C))
                    .border(0.75.dp, melodyGlassBorder, RoundedCornerShape(50))
                    .padding(horizontal = 6.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tabs appear left to right in this list order. Each pill has weight 1, so the
                // three share the row left of the repeat button equally, and a tap writes its tab
                // into activeTab.
                val tabs = listOf(
                    PlayerTab.QUEUE to "Queue",
                    PlayerTab.PLAYING to "Playing",
                    PlayerTab.LYRICS to "Lyrics"
                )
                tabs.forEach { (tab, label) ->
                    val isSelected = activeTab == tab
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(50))
                            .background(if (isSelected) melodyPrimary else Color.Transparent)
                            .clickable { activeTab = tab }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = label,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (isSelected) melodyOnPrimary else melodyTextSecondary
                        )
                    }
                }
                // cycleRepeat in the manager picks the next mode. The icon uses the single-track
                // glyph only for ONE and is tinted for any mode other than OFF.
                IconButton(
                    onClick = CycleRepeat,
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(
                        if (repeatState == RepeatState.ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
                        contentDescription = "Repeat", modifier = Modifier.size(18.dp),
                        tint = if (repeatState != RepeatState.OFF) melodyPrimary else melodyTextMuted
                    )
                }
            }
        }

        // Drawn as the last child of the outer Box, so it sits above the player content.
        // Dismissing it only clears the local flag.
        if (isEqualizerOpen) {
            EqualizerSheet(onDismiss = { isEqualizerOpen = false })
        }
    }
}

/**
 * Floors to whole seconds and clamps negatives to 0, then splits into minutes and zero-padded
 * seconds. 125999 ms gives 125 s and "2:05", -500 ms gives "0:00", and 3723000 ms gives "62:03"
 * because there is no hour field.
 */
private fun formatTime(ms: Long): String {
    val totalSeconds = (ms / 1000).coerceAtLeast(0)
    val mins = totalSeconds / 60
    val secs = totalSeconds % 60
    return "%d:%02d".format(mins, secs)
}

/**
 * The remainder is clamped at zero, so a position past the end shows "-0:00". A total of 200000 ms
 * at 50000 ms leaves 150000 ms and shows "-2:30".
 */
private fun formatRemaining(currentMs: Long, totalMs: Long): String {
    val remainingMs = (totalMs - currentMs).coerceAtLeast(0)
    return "-${formatTime(remainingMs)}"
}

/*
 * Draws a record-player graphic for one song and animates it from the isPlaying flag. An endless
 * 10.5-second clock turns the disc, its grooves and its cover-art label together. A spring moves
 * the tonearm between rest and the record. The static rim, the spindle rings and the centre hole
 * sit outside the rotating layer, so only the disc and label turn. The arm is drawn in its own
 * fixed-size canvas, and everything in it is laid out in dp converted to pixels.
 */
// Draws the vinyl turntable: a spinning record, its cover art and the tonearm.
@Composable
fun VinylTurntableView(song: Song, isPlaying: Boolean) {
    // The transition runs whether or not the song is playing. The disc only uses the angle while
    // isPlaying is true and shows 0° otherwise, so on resume it jumps to wherever the clock has
    // reached.
    val infiniteTransition = rememberInfiniteTransition(label = "vinyl_spin")
    // With linear easing and a restart from 0 to 360, the speed stays constant: one turn every
    // 10.5 s, about 5.7 turns a minute, with no visible seam at the wrap.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 10500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = "vinyl_angle"
    )

    // Tonearm swing (20° onto the record while playing / 0° at rest)
    val armRotation by animateFloatAsState(
        targetValue = if (isPlaying) 20f else 0f,
        animationSpec = spring(
            dampingRatio = 0.78f,
            stiffness = 50f
        ), label = "tonearm_angle"
    )

    // This square takes 86% of the available width, and the disc inside takes 86% of that. The
    // record therefore spans about 74% of the width, which leaves the corner margin the tonearm
    // overlaps.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.86f)
            .aspectRatio(1f),
        contentAlignment = Alignment.Center
    ) {
        // 💿 VINYL RECORD OUTER BEZEL & DISK RIM
        Box(
            modifier = Modifier
                .fillMaxSize(0.86f)
                .shadow(28.dp, CircleShape)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(
                        colors = listOf(Color(0xFF3F3F46), Color(0xFF18181B), Color(0xFF0B0B0F))
                    )
                )
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // 🎵 SPINNING TEXTURE LAYER (Vinyl Disk + Track Label)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .rotate(if (isPlaying) rotation else 0f)
                    .clip(CircleShape)
                    .background(Color(0xFF0C0C0E)),
                contentAlignment = Alignment.Center
            ) {
                // Very low opacity concentric grooved rings for realism
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Ring radii grow in equal steps from the centre. For example, a 280 px canvas
                    // gives a 20 px step and radii of 20, 40, 60 px and so on. The stroke widths
                    // here are raw pixels, so they do not scale with density.
                    val radiusStep = size.minDimension / 14f
                    // The alpha byte 0x06 is about 2% opacity, which keeps the rings barely
                    // visible against the near-black disc.
                    for (i in 1..14) {
                        drawCircle(
                            color = Color(0x06FFFFFF),
                            radius = radiusStep * i,
                            style = Stroke(width = 0.8f)
                        )
                    }
                    VinylGrooveRings()
                    VinylSheen()
                }

                // Album Cover Track label
                Box(
                    modifier = Modifier
                        .fillMaxSize(0.37f)
                        .clip(CircleShape)
                        .border(2.dp, Color(0xCC000000), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Coil loads the cover from fullCoverUrl and crops it to fill the round label.
                    // Because the label sits inside the rotated box, the artwork spins with the
                    // grooves.
                    AsyncImage(
                        model = song.getFullCoverUrl(),
                        contentDescription = song.title,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // Central Spindle / Pivot Pin
            Canvas(modifier = Modifier.fillMaxSize()) {
                // This canvas is outside the rotating box, so these rings stay still while the
                // disc turns. The 0.25 ring, at half the disc radius, falls outside the label,
                // whose radius is 0.185 of the size. The 0.12 ring falls inside the label.
                drawCircle(
                    color = Color(0x30FFFFFF),
                    radius = size.minDimension * 0.25f,
                    style = Stroke(width = 1.2f)
                )
                // The fainter inner ring is half the alpha of the outer one and about half its
                // radius.
                drawCircle(
                    color = Color(0x18FFFFFF),
                    radius = size.minDimension * 0.12f,
                    style = Stroke(width = 0.8f)
                )
            }

            // Content Inner Central Hole
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF0B0B0F))
                    .border(1.dp, Color(0x33FFFFFF), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // An 8 dp cap sits centred in the 16 dp hole. It uses a light-to-dark radial
                // gradient to read as a polished metal spindle.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFFF4F4F5),
                                    Color(0xFF71717A),
                                    Color(0xFF27272A)
                                )
                            )
                        )
                )
            }
        }

        // 🪶 TONEARM (anchored at the top end corner)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 6.dp, end = 2.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            // The canvas is a fixed 96 × 196 dp, and its drawing coordinates below assume that
            // size. TransformOrigin is fractional, so the pivot lies at about 73 dp by 37 dp. The
            // tube, drawn around x 21–47 dp, therefore swings below and to the left of that point.
            Canvas(
                modifier = Modifier
                    .size(96.dp, 196.dp)
                    .graphicsLayer {
                        // Pivot point the arm swings around
                        transformOrigin = androidx.compose.ui.graphics.TransformOrigin(0.76f, 0.19f)
                        // The state is read inside the graphicsLayer block, so spring frames only
                        // update the layer's rotation. Positive rotationZ turns clockwise, which
                        // swings the lower end of the arm left onto the record.
                        rotationZ = armRotation
                    }
            ) {
                // Tone-arm main connector tube with gradient metallic finishes
                drawRoundRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color(0xFF6E7480), Color(0xFFC5CCDB), Color(0xFF9AA2B1))
                    ),
                    topLeft = Offset(21.dp.toPx(), 0f),
                    size = Size(26.dp.toPx(), 75.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(13.dp.toPx(), 13.dp.toPx())
                )

                // Tone-arm central shaft
                drawRoundRect(
                    color = Color(0xFFE2E8F0),
                    topLeft = Offset(32.dp.toPx(), 4.dp.toPx()),
                    size = Size(5.dp.toPx(), 65.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(2.5.dp.toPx(), 2.5.dp.toPx())
                )

                // Mechanical Counter-Balance weight block
                drawRoundRect(
                    color = Color(0xFF3E636B),
                    topLeft = Offset(26.dp.toPx(), 18.dp.toPx()),
                    size = Size(17.dp.toPx(), 23.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(5.dp.toPx(), 5.dp.toPx())
                )
                // This lighter block is inset 3 dp on each side and 2 dp top and bottom inside the
                // darker weight (26+3 = 29, 17−6 = 11; 18+2 = 20, 23−4 = 19), which gives the
                // weight a bevelled edge.
                drawRoundRect(
                    color = Color(0xFF66909A),
                    topLeft = Offset(29.dp.toPx(), 20.dp.toPx()),
                    size = Size(11.dp.toPx(), 19.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(4.dp.toPx(), 4.dp.toPx())
                )

                // Angled head shell
                withTransform({
                    // The pivot sits at the lower end of the shaft, which runs from y 4 to 69 dp
                    // around x 34.5 dp. Both the shell and the brass line are given in unrotated
                    // coordinates and then turned 106° together around that point.
                    rotate(106f, pivot = with(this@Canvas) { Offset(34.dp.toPx(), 64.dp.toPx()) })
                }) {
                    // This 6 × 35 dp shell starts at y 55 dp, just above the pivot, so after
                    // rotation it hangs off the end of the shaft as the angled head.
                    drawRoundRect(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFFEAB308), Color(0xFFF59E0B))
                        ),
                        topLeft = Offset(32.dp.toPx(), 55.dp.toPx()),
                        size = Size(6.dp.toPx(), 35.dp.toPx()),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(3.dp.toPx(), 3.dp.toPx())
                    )
                    // Brass spring line
                    drawLine(
                        color = Color(0xFFF59E0B),
                        start = Offset(26.dp.toPx(), 10.dp.toPx()),
                        end = Offset(37.dp.toPx(), 58.dp.toPx()),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                }
            }
        }
    }
}

/*
 * Shows a song's cover image, cropped to a circle, above a row of animated bars. One infinite
 * transition animates a phase angle, and the Canvas reads that phase on every frame. While
 * isPlaying is true, each bar's height comes from two sine and cosine waves of the phase, shifted
 * by the bar's index and scaled by an envelope that is tallest in the centre. When paused, the
 * bars sink to a short fixed arch, though the phase keeps running.
 */
/**
 * Circular artwork above a spectrum visualizer that pulses when playing
 */
@Composable
fun WaveformAuraView(song: Song, isPlaying: Boolean) {
    val infiniteTransition = rememberInfiniteTransition(label = "studio_spectrum")
    // Sweeps linearly from 0 to 2π every 2200 ms and then restarts from 0, giving the waves below
    // one full turn per cycle.
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * Math.PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "spectrum_phase"
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Circular cover artwork
        coil.compose.AsyncImage(
            model = song.getFullCoverUrl(),
            contentDescription = song.title,
            modifier = Modifier
                .fillMaxWidth(0.56f)
                .aspectRatio(1f)
                .shadow(22.dp, CircleShape)
                .clip(CircleShape)
                .border(1.5.dp, melodyPrimary.copy(alpha = 0.45f), CircleShape),
            contentScale = androidx.compose.ui.layout.ContentScale.Crop
        )

        // Spectrum visualizer
        Canvas(modifier = Modifier.fillMaxWidth(0.9f).height(62.dp)) {
            val barCount = 28
            // Each bar gets a slot of width/28, and the bar fills 48% of that slot, leaving a gap
            // between bars.
            val barWidth = size.width / barCount.toFloat() * 0.48f
            val maxBarHeight = size.height * 0.88f

            for (i in 0 until barCount) {
                // The envelope peaks at the centre index 13.5. For i=13 it is 1 − (0.5/14)·0.65 ≈
                // 0.98, and for i=0 it is 1 − (13.5/14)·0.65 ≈ 0.37.
                val angleFactor = 1f - (abs(i - ((barCount - 1) / 2f)) / (barCount / 2f)) * 0.65f
                val displacement = angleFactor.coerceAtLeast(0.22f)

                val barHeight = if (isPlaying) {
                    // Simulated live audio spectrum phase mapping
                    val wave1 = sin(phase + i * 0.45f) * 0.5f + 0.5f
                    // The per-index offsets differ from wave1's, so neighbouring bars move out of
                    // step. Both waves are mapped into the range 0 to 1.
                    val wave2 = cos(phase * 1.5f - i * 0.3f) * 0.5f + 0.5f
                    // The weights add up to 1, so combined also stays within 0 to 1.
                    val combined = (wave1 * 0.6f + wave2 * 0.4f)
                    ((combined * maxBarHeight * displacement) + 8f).coerceAtMost(maxBarHeight)
                } else {
                    // When paused, heights run from about 3.7 px at the edges to 9.8 px at the
                    // centre.
                    displacement * 10f
                }

                // This is the slot's left edge plus half the unused space in the slot, which
                // centres the bar within it.
                val xOffset = (i * (size.width / barCount.toFloat())) + (size.width / barCount.toFloat() - barWidth) / 2f

                // The gradient runs from this bar's own top to the bottom of the canvas, so every
                // bar shows the whole gradient whatever its height. A corner radius of half the
                // bar width rounds the ends into pills.
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            melodyPrimaryLight,
                            Color(0x55A855F7)
                        ),
                        startY = size.height - barHeight,
                        endY = size.height
                    ),
                    topLeft = Offset(xOffset, size.height - barHeight),
                    size = androidx.compose.ui.geometry.Size(barWidth, barHeight),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth / 2f, barWidth / 2f)
                )
            }
        }
    }
}
