/*
 * Saves songs for offline play in app-private storage and keeps their index. A download asks the
 * API for the song's stream URL, writes the audio with progress to a part file that becomes the
 * song's file only when complete, saves the cover when it loads, and then adds a DownloadedSong to
 * the index. A failed download leaves no file and no entry. The index is a JSON file beside the
 * songs, published newest first through downloadedSongs.
 */
package com.renmerix.music.data.download

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.Song
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object MelodyDownloadManager {

    private const val TAG = "MelodyDownloads"

    /** Not private: removeDownloadedSong reads the index through it. */
    val _downloadedSongs = MutableStateFlow<List<DownloadedSong>>(emptyList())
    val downloadedSongs: StateFlow<List<DownloadedSong>> = _downloadedSongs.asStateFlow()
    /**
     * Holds the ids queued or in progress. downloadSongs adds them before its coroutine starts,
     * and download's finally removes each one whether the download worked or not.
     */
    private val _downloadingIds = MutableStateFlow<Set<Long>>(emptySet())
    val downloadingIds: StateFlow<Set<Long>> = _downloadingIds.asStateFlow()
    /**
     * Maps song id to a percent from 0 to 100. It is set only when the server reports a length,
     * and the entry is removed when the download ends.
     */
    private val _downloadProgress = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val downloadProgress: StateFlow<Map<Long, Int>> = _downloadProgress.asStateFlow()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. The IO dispatcher suits the
     * blocking network and file calls made here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Built on first use and shared by the audio and cover requests.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Volatile makes a folder set by init on one thread visible to calls on other threads.
     */
    @Volatile
    private var downloadDir: File? = null

    /**
     * Using applicationContext gives the same folder whichever context is passed in.
     */
    private fun dirOf(context: Context) = File(context.applicationContext.filesDir, "downloads")

    /** Loads the index once per storage folder, so a second call for the same app does nothing. */
    fun init(context: Context) {
        val dir = dirOf(context)
        if (dir == downloadDir) return
        dir.mkdirs()
        downloadDir = dir
        val index = File(dir, "index.json")
        // A missing index gives an empty list. An unreadable or malformed one is logged and also
        // treated as empty, so init never throws for it.
        val saved: List<DownloadedSong> = try {
            if (index.exists()) {
                Gson().fromJson(index.readText(), object : TypeToken<List<DownloadedSong>>() {}.type)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Download index unreadable: ${e.message}")
            emptyList()
        }
        // Entries whose audio file no longer exists are dropped from the published list only.
        // index.json keeps them until the next saveIndex.
        _downloadedSongs.value = saved.filter { File(it.localAudioPath).exists() }
            .sortedWith(DownloadedAtDescendingComparator())
    }

    /** Publishes the index, newest first, and writes it beside the files. */
    fun saveIndex(context: Context, songs: List<DownloadedSong>) {
        // The flow is updated before the write, so if writing fails the in-memory list is still
        // current and the error is only logged.
        val sorted = songs.sortedWith(DownloadedAtDescendingComparator())
        _downloadedSongs.value = sorted
        try {
            val dir = dirOf(context).apply { mkdirs() }
            File(dir, "index.json").writeText(Gson().toJson(sorted))
        } catch (e: Exception) {
            Log.w(TAG, "Download index not saved: ${e.message}")
        }
    }

    /**
     * For a single song, its title stands as the name in the log line.
     */
    fun downloadSong(context: Context, song: Song) = downloadSongs(context, listOf(song), song.title)

    fun downloadPlaylist(context: Context, songs: List<Song>) = downloadSongs(context, songs, "Playlist")

    /** Fetches, one after another, every song of the list that is neither saved nor on its way. */
    fun downloadSongs(context: Context, songs: List<Song>, name: String) {
        val appContext = context.applicationContext
        // Duplicate ids keep their first song. For example, [A, A, B] with B already saved leaves
        // [A].
        val pending = songs.distinctBy { it.id }.filter { song ->
            _downloadedSongs.value.none { it.songId == song.id } && song.id !in _downloadingIds.value
        }
        if (pending.isEmpty()) return
        // Ids are marked before the launch, so an immediate second call sees them as on their way
        // and skips them.
        _downloadingIds.value = _downloadingIds.value + pending.map { it.id }
        Log.d(TAG, "Downloading ${pending.size} songs of $name")
        scope.launch {
            // The songs download one at a time. Because download catches its own errors, one
            // failure moves on to the next song.
            for (song in pending) download(appContext, song)
        }
    }

    fun removeDownload(context: Context, songId: Long) {
        val appContext = context.applicationContext
        scope.launch { removeDownloadedSong(songId, appContext) }
    }

    fun removeSongs(context: Context, songs: List<Song>) {
        val appContext = context.applicationContext
        scope.launch { songs.forEach { removeDownloadedSong(it.id, appContext) } }
    }

    /**
     * Sums the sizes recorded in the index, not the files on disk.
     */
    fun getTotalDownloadedBytes(): Long = _downloadedSongs.value.sumOf { it.fileSizeBytes }

    /**
     * Returns null when the song is not downloaded or no cover was saved for it.
     */
    fun getLocalCoverFile(songId: Long): File? =
        _downloadedSongs.value.firstOrNull { it.songId == songId }?.localCoverPath?.let { File(it) }

    private suspend fun download(context: Context, song: Song) {
        val dir = dirOf(context).apply { mkdirs() }
        val audio = File(dir, "song_${song.id}.audio")
        // The audio is written to the part file and renamed only after the full copy, so a partial
        // file never carries the audio name.
        val part = File(dir, "song_${song.id}.part")
        try {
            // A stream URL is requested from the API for each song at download time.
            val streamUrl = ApiClient.service.requestPlayUrl(song.id).streamUrl
            client.newCall(Request.Builder().url(streamUrl).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("empty body")
                // OkHttp reports -1 when the length is unknown, and then progress is not
                // published.
                val total = body.contentLength()
                var copied = 0L
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            copied += read
                            if (total > 0) {
                                // The multiply happens in Long before toInt. For example,
                                // 3,000,000 of 12,000,000 bytes copied gives 25.
                                _downloadProgress.value = _downloadProgress.value + (song.id to (copied * 100 / total).toInt())
                            }
                        }
                    }
                }
            }
            // renameTo returns false on failure, and the throw sends control to the catch, which
            // deletes both files.
            if (!part.renameTo(audio)) throw IOException("could not keep ${audio.name}")
            // A null cover leaves localCoverPath null, and the entry still carries the remote
            // coverUrl.
            val cover = saveCover(song, File(dir, "cover_${song.id}.jpg"))
            val entry = DownloadedSong(
                songId = song.id,
                title = song.title,
                artist = song.artist,
                album = song.album,
                durationSeconds = song.durationSeconds,
                coverUrl = song.coverUrl,
                localAudioPath = audio.absolutePath,
                localCoverPath = cover?.absolutePath,
                fileSizeBytes = audio.length(),
                downloadedAt = System.currentTimeMillis()
            )
            withContext(Dispatchers.Main) {
                // Any older entry with the same id is filtered out first, so the index holds one
                // entry per song.
                saveIndex(context, _downloadedSongs.value.filter { it.songId != song.id } + entry)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Download of ${song.id} failed: ${e.message}")
            // Deleting both files means a failed download leaves neither a part file nor an audio
            // file behind.
            part.delete()
            audio.delete()
        } finally {
            // Clearing the id here lets the song be requested again after success or failure.
            _downloadingIds.value = _downloadingIds.value - song.id
            _downloadProgress.value = _downloadProgress.value - song.id
        }
    }

    /** The cover is optional: one that cannot be fetched leaves the song with its remote URL. */
    private fun saveCover(song: Song, target: File): File? {
        val url = song.getFullCoverUrl()
        // A URL not starting with http is skipped without a request.
        if (!url.startsWith("http")) return null
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // This return leaves saveCover from inside the use block, and use still closes the
                // response. The target file is not created in this case.
                if (!response.isSuccessful || body == null) return null
                target.outputStream().use { body.byteStream().copyTo(it) }
                target
            }
        } catch (e: Exception) {
            // Removes any partly written cover so no broken image stays behind.
            target.delete()
            null
        }
    }
}
