/*
 * Owns the app's one ExoPlayer and publishes its state as flows for the UI, the widget, the media
 * keys and the playback service. playSong makes the list a song was tapped in the queue and plays
 * the song from its downloaded file when there is one, else from a fresh stream URL of the API.
 * The queue is kept in play order: with shuffle on, the songs after the current one are shuffled,
 * and turning it off restores the order they were tapped in. Favourites are kept on the server
 * and mirrored in likedSongIds. The equalizer runs on the player's audio session. Every member is
 * called on the main thread, and none suspends.
 */
package com.renmerix.music.player

import android.media.audiofx.Equalizer
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.renmerix.music.MelodyApplication
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Song
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every route into playback (playSong, next, prev, togglePlay and onSongEnded) ends in start,
 * which resets the song flows, cancels any start still fetching, stops the player and then
 * resolves a file or stream URI on a coroutine before preparing the player. From then on the
 * player listener drives the state: it feeds isPlaying, buffering, duration and errors into the
 * flows, starts the progress loop and advances the queue when a song ends. The current song is
 * located in the queue by id, so _queue and tappedOrder must hold the same songs. The equalizer is
 * only created at the player's first READY state, so band and on/off changes made earlier are
 * stored in the flows and applied then.
 */
object MelodyPlayerManager {

    private const val TAG = "MelodyPlayer"

    /** Gains in dB for the equalizer's bands, lowest frequency first. */
    data class EqPreset(val name: String, val bandsDb: List<Int>)

    /**
     * Each preset has five gains, one per entry in EQ_BAND_LABELS; applyBands sends them by index.
     */
    val PRESETS = listOf(
        EqPreset("Flat", listOf(0, 0, 0, 0, 0)),
        EqPreset("Bass Boost", listOf(6, 4, 0, 0, 0)),
        EqPreset("Rock", listOf(4, 2, -1, 2, 4)),
        EqPreset("Pop", listOf(-1, 2, 4, 2, -1)),
        EqPreset("Vocal", listOf(-2, 0, 4, 3, 1)),
        EqPreset("Treble", listOf(0, 0, 0, 3, 6))
    )
    /**
     * These labels set how many bands the UI and setEqBand accept. applyBands addresses device
     * bands only by index, so the frequencies named here are never sent to the device.
     */
    val EQ_BAND_LABELS = listOf("60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz")
    /**
     * This bounds setEqBand and the slider range, so a request for 15 dB is stored as 12.
     */
    const val EQ_MAX_DB = 12

    /**
     * SupervisorJob keeps one failed child, such as a like call, from cancelling the others.
     * Main.immediate runs a launch made on the main thread at once, up to its first suspension.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _currentSong = MutableStateFlow<Song?>(null)
    val currentSong: StateFlow<Song?> = _currentSong.asStateFlow()
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()
    private val _progressMs = MutableStateFlow(0L)
    val progressMs: StateFlow<Long> = _progressMs.asStateFlow()
    private val _durationMs = MutableStateFlow(0L)
    val durationMs: StateFlow<Long> = _durationMs.asStateFlow()
    private val _likedSongIds = MutableStateFlow<Set<Long>>(emptySet())
    val likedSongIds: StateFlow<Set<Long>> = _likedSongIds.asStateFlow()
    private val _queue = MutableStateFlow<List<Song>>(emptyList())
    val queue: StateFlow<List<Song>> = _queue.asStateFlow()
    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering.asStateFlow()
    private val _playbackError = MutableStateFlow<String?>(null)
    val playbackError: StateFlow<String?> = _playbackError.asStateFlow()
    private val _isShuffle = MutableStateFlow(false)
    val isShuffle: StateFlow<Boolean> = _isShuffle.asStateFlow()
    private val _repeatState = MutableStateFlow(RepeatState.OFF)
    val repeatState: StateFlow<RepeatState> = _repeatState.asStateFlow()
    private val _eqEnabled = MutableStateFlow(false)
    val eqEnabled: StateFlow<Boolean> = _eqEnabled.asStateFlow()
    private val _currentPreset = MutableStateFlow(PRESETS.first().name)
    val currentPreset: StateFlow<String> = _currentPreset.asStateFlow()
    private val _eqBandsDb = MutableStateFlow(PRESETS.first().bandsDb)
    val eqBandsDb: StateFlow<List<Int>> = _eqBandsDb.asStateFlow()

    /** The queue in the order it was handed to playSong, which turning shuffle off restores. */
    private var tappedOrder: List<Song> = emptyList()
    /**
     * Only the newest start may finish; the next start cancels this one.
     */
    private var startJob: Job? = null
    private var progressJob: Job? = null
    /**
     * This stays null until the first READY state, and also if the device refuses to create an
     * equalizer.
     */
    private var equalizer: Equalizer? = null

    /**
     * Because this is lazy, the ExoPlayer is built on first use by the service or any method,
     * after the object's fields are set, so listener is never null here.
     */
    val player: ExoPlayer by lazy {
        ExoPlayer.Builder(MelodyApplication.instance).build().apply { addListener(listener) }
    }

    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(playing: Boolean) {
            _isPlaying.value = playing
            // The loop only has to be started here, because it ends by itself once the player
            // stops playing.
            if (playing) startProgressUpdates()
        }

        override fun onPlaybackStateChanged(state: Int) {
            // Any state other than BUFFERING clears the spinner.
            _isBuffering.value = state == Player.STATE_BUFFERING
            if (state == Player.STATE_READY) {
                // An unknown duration is negative and is shown as 0.
                _durationMs.value = player.duration.coerceAtLeast(0L)
                // attachEqualizer returns early after it has succeeded once, so later READY states
                // cost nothing.
                attachEqualizer()
            }
            if (state == Player.STATE_ENDED) onSongEnded()
            // This runs on every state change, so the position is shown even while paused or
            // ended.
            publishProgress()
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.w(TAG, "Playback failed: ${error.errorCodeName}", error)
            _isBuffering.value = false
            // togglePlay checks this flag and restarts the song instead of resuming.
            _playbackError.value = "Couldn't play this song"
        }
    }

    fun playSong(song: Song, queue: List<Song>) {
        // Lists are compared element by element against the current play order. A match keeps the
        // queue and only jumps to the song.
        if (queue != _queue.value) {
            // An empty list gives a queue of just the tapped song.
            tappedOrder = queue.ifEmpty { listOf(song) }
            _queue.value = if (_isShuffle.value) shuffledAfter(song, tappedOrder) else tappedOrder
        }
        start(song)
    }

    /** Play or pause; after an error, or with a song not yet loaded, it starts the song again. */
    fun togglePlay() {
        val song = _currentSong.value ?: return
        when {
            // IDLE follows the stop in start, or a song that was never prepared; in both cases
            // start fetches the URI again.
            _playbackError.value != null || player.playbackState == Player.STATE_IDLE -> start(song)
            // If a song ended with nothing to follow, play replays it from the beginning.
            player.playbackState == Player.STATE_ENDED -> {
                player.seekTo(0L)
                player.play()
            }
            player.isPlaying -> player.pause()
            else -> player.play()
        }
    }

    fun next() {
        val list = _queue.value
        if (list.isEmpty()) return
        // The index is -1 when the current song is no longer in the queue.
        val index = list.indexOfFirst { it.id == _currentSong.value?.id }
        val target = list.getOrNull(index + 1)
            ?: if (_repeatState.value == RepeatState.ALL || index < 0) list.first() else return
        start(target)
    }

    /** Past the first three seconds, or at the head of the queue, previous restarts the song. */
    fun prev() {
        val list = _queue.value
        val index = list.indexOfFirst { it.id == _currentSong.value?.id }
        val target = when {
            // At 5000 ms the current song restarts, while at 2000 ms with index 2 the song at
            // index 1 plays.
            player.currentPosition > 3_000L || index < 0 -> null
            index > 0 -> list[index - 1]
            // Only repeat ALL wraps from the head of the queue to its last song.
            _repeatState.value == RepeatState.ALL -> list.last()
            else -> null
        }
        if (target == null) seekTo(0L) else start(target)
    }

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
        // The flow is set at once so the UI does not wait up to 500 ms for the progress loop.
        _progressMs.value = positionMs
    }

    fun toggleShuffle() {
        val shuffle = !_isShuffle.value
        _isShuffle.value = shuffle
        val song = _currentSong.value
        // Each time shuffle is turned on, the order is rebuilt from tappedOrder, so it comes out
        // differently. With no current song, the tapped order is used even with shuffle on.
        _queue.value = if (shuffle && song != null) shuffledAfter(song, tappedOrder) else tappedOrder
    }

    fun cycleRepeat() {
        // The mode cycles OFF, then ALL, then ONE, then back to OFF.
        _repeatState.value = when (_repeatState.value) {
            RepeatState.OFF -> RepeatState.ALL
            RepeatState.ALL -> RepeatState.ONE
            RepeatState.ONE -> RepeatState.OFF
        }
    }

    /** Drops every song after the current one. */
    fun clearUpcomingQueue() {
        val list = _queue.value
        val index = list.indexOfFirst { it.id == _currentSong.value?.id }
        // If the current song is not found, the whole queue is cleared.
        _queue.value = if (index >= 0) list.take(index + 1) else emptyList()
        // tappedOrder is trimmed to the same songs, so turning shuffle off cannot bring the
        // dropped songs back.
        tappedOrder = tappedOrder.filter { kept -> _queue.value.any { it.id == kept.id } }
    }

    fun removeFromQueue(songId: Long) {
        // The current song is kept, so the index lookups in next and prev still find it.
        if (songId == _currentSong.value?.id) return
        _queue.value = _queue.value.filter { it.id != songId }
        tappedOrder = tappedOrder.filter { it.id != songId }
    }

    /** Flips the heart at once and on the server; a failed call puts it back. */
    fun toggleLike(song: Song) {
        val wasLiked = song.id in _likedSongIds.value
        // The flow is updated before the server answers, so the heart changes at once.
        _likedSongIds.value = if (wasLiked) _likedSongIds.value - song.id else _likedSongIds.value + song.id
        scope.launch {
            val ok = try {
                withContext(Dispatchers.IO) {
                    // The endpoint is chosen from the state before the flip.
                    if (wasLiked) ApiClient.service.removeFavourite(song.id) else ApiClient.service.addFavourite(song.id)
                }.isSuccessful
            } catch (e: Exception) {
                // A thrown error counts the same as an unsuccessful response.
                false
            }
            if (!ok) {
                // The revert is applied to the set as it is now, so likes changed on other songs
                // in the meantime are kept.
                _likedSongIds.value = if (wasLiked) _likedSongIds.value + song.id else _likedSongIds.value - song.id
            }
        }
    }

    fun refreshFavourites() {
        scope.launch {
            try {
                val response = withContext(Dispatchers.IO) { ApiClient.service.getFavourites() }
                // The whole set is replaced only on success; a failure leaves the old set.
                if (response.success) _likedSongIds.value = response.data.map { it.id }.toSet()
            } catch (e: Exception) {
                Log.w(TAG, "Favourites not loaded: ${e.message}")
            }
        }
    }

    fun setEqEnabled(enabled: Boolean) {
        _eqEnabled.value = enabled
        // Before the equalizer exists only the flag is stored, and attachEqualizer applies it
        // later.
        equalizer?.enabled = enabled
    }

    fun setEqBand(index: Int, valueDb: Int) {
        if (index !in EQ_BAND_LABELS.indices) return
        // A new list is built so the flow emits; for example, 20 at index 1 is stored as 12.
        _eqBandsDb.value = _eqBandsDb.value.toMutableList().also { it[index] = valueDb.coerceIn(-EQ_MAX_DB, EQ_MAX_DB) }
        // "Custom" matches no preset, so no chip is highlighted and applyPreset ignores that name.
        _currentPreset.value = "Custom"
        applyBands()
    }

    fun applyPreset(name: String) {
        // Names are matched ignoring case, and an unknown name changes nothing.
        val preset = PRESETS.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: return
        _currentPreset.value = preset.name
        _eqBandsDb.value = preset.bandsDb
        applyBands()
    }

    private fun start(song: Song) {
        _currentSong.value = song
        _playbackError.value = null
        _isBuffering.value = true
        _progressMs.value = 0L
        // This estimate from the song's seconds is shown until the player reports a positive
        // duration.
        _durationMs.value = song.durationSeconds * 1000L
        startJob?.cancel()
        // The fetch still in progress is cancelled and the player is stopped, so the old song does
        // not keep playing while the new URI loads.
        player.stop()
        startJob = scope.launch {
            // A downloaded copy is used only if its file still exists on disk; otherwise the song
            // is streamed.
            val local = MelodyDownloadManager.downloadedSongs.value
                .firstOrNull { it.songId == song.id }
                ?.let { File(it.localAudioPath) }
                ?.takeIf { it.exists() }
            val uri = if (local != null) {
                Uri.fromFile(local)
            } else {
                try {
                    Uri.parse(withContext(Dispatchers.IO) { ApiClient.service.requestPlayUrl(song.id) }.streamUrl)
                } catch (e: Exception) {
                    // A cancelled start is rethrown, so a song that was replaced ends quietly
                    // without setting an error.
                    if (e is CancellationException) throw e
                    Log.w(TAG, "No stream for ${song.id}: ${e.message}")
                    _isBuffering.value = false
                    _playbackError.value = "Couldn't reach the stream"
                    return@launch
                }
            }
            // The session passes this title, artist and artwork to the notification and the lock
            // screen.
            val metadata = MediaMetadata.Builder().setTitle(song.title).setArtist(song.artist)
                .setArtworkUri(Uri.parse(song.getFullCoverUrl())).build()
            player.setMediaItem(MediaItem.Builder().setUri(uri).setMediaMetadata(metadata).build())
            player.prepare()
            player.play()
            // This runs as a child of startJob, so a later start cancels it too, and runCatching
            // drops any failure.
            launch(Dispatchers.IO) { runCatching { ApiClient.service.recordPlayed(song.id) } }
        }
    }

    /** Repeat one replays the song; otherwise the queue moves on, wrapping only with repeat all. */
    private fun onSongEnded() {
        if (_repeatState.value == RepeatState.ONE) {
            player.seekTo(0L)
            player.play()
            return
        }
        val list = _queue.value
        val index = list.indexOfFirst { it.id == _currentSong.value?.id }
        when {
            // With 4 songs and index 3 playing, 3 is not in 0 until 3, so this case is skipped.
            index in 0 until list.size - 1 -> start(list[index + 1])
            // Only repeat ALL restarts at the head; otherwise playback stays ended.
            _repeatState.value == RepeatState.ALL && list.isNotEmpty() -> start(list.first())
        }
    }

    /**
     * For [A,B,C,D] with C playing this gives C, then A, B and D in random order. Any copy of C
     * further in the list is dropped.
     */
    private fun shuffledAfter(song: Song, songs: List<Song>): List<Song> =
        listOf(song) + songs.filter { it.id != song.id }.shuffled()

    private fun startProgressUpdates() {
        // A running loop is reused, so there are never two loops posting progress.
        if (progressJob?.isActive == true) return
        progressJob = scope.launch {
            while (player.isPlaying) {
                publishProgress()
                delay(500L)
            }
            // A last post after the loop records the position where playback paused or stopped.
            publishProgress()
        }
    }

    private fun publishProgress() {
        _progressMs.value = player.currentPosition.coerceAtLeast(0L)
        // A zero or negative duration keeps the estimate set in start.
        if (player.duration > 0) _durationMs.value = player.duration
    }

    private fun attachEqualizer() {
        if (equalizer != null) return
        equalizer = try {
            // Priority 0 on the player's audio session, so the effect only changes this player's
            // output.
            Equalizer(0, player.audioSessionId)
        } catch (e: Exception) {
            Log.w(TAG, "Equalizer unavailable: ${e.message}")
            null
        }
        equalizer?.enabled = _eqEnabled.value
        // The equalizer starts from the on/off flag and bands already stored.
        applyBands()
    }

    private fun applyBands() {
        val eq = equalizer ?: return
        try {
            val bands = eq.numberOfBands.toInt()
            // The equalizer takes levels in millibels, so 6 dB is sent as 600. A device with fewer
            // bands gets the first ones, and any extra bands are left as they are.
            _eqBandsDb.value.take(bands).forEachIndexed { band, db ->
                eq.setBandLevel(band.toShort(), (db * 100).toShort())
            }
        } catch (e: Exception) {
            // If setting the bands fails, the flows still hold the chosen values.
            Log.w(TAG, "Equalizer bands not set: ${e.message}")
        }
    }
}
