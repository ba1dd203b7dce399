/*
 * Deletes a downloaded song's audio and optional cover files, then saves the download index
 * without that song.
 */
package com.renmerix.music.data.download

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeDownloadedSong(songId: Long, context: Context) {
    // An unknown id returns early, changing nothing.
    val song = MelodyDownloadManager._downloadedSongs.value.find { it.songId == songId } ?: return
    try {
        File(song.localAudioPath).let {
            if (it.exists()) it.delete()
        }
        // A null cover path skips this step; file errors are printed, and the index is still
        // rewritten.
        song.localCoverPath?.let {
            File(it).let { f -> if (f.exists()) f.delete() }
        }
    } catch (e: Exception) { e.printStackTrace() }

    // The index is rewritten on the main thread without the removed song
    withContext(Dispatchers.Main) {
        MelodyDownloadManager.saveIndex(
            context,
            MelodyDownloadManager._downloadedSongs.value.filter { it.songId != songId }
        )
    }
}
