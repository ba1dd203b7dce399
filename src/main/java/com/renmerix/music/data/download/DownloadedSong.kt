/*
 * Describes a song saved for offline play, with its audio and optional cover stored as local
 * paths, and turns it back into a Song for playback.
 */
package com.renmerix.music.data.download

import com.renmerix.music.data.model.Song
import java.io.File

/**
 * localCoverPath and fileSizeBytes may be omitted, but downloadedAt must be given; toSong passes
 * null for two Song arguments, and a blank or deleted cover path falls back to coverUrl.
 */
data class DownloadedSong(
    val songId: Long,
    val title: String,
    val artist: String,
    val album: String?,
    val durationSeconds: Int,
    val coverUrl: String?,
    val localAudioPath: String,
    val localCoverPath: String? = null,
    val fileSizeBytes: Long = 0L,
    val downloadedAt: Long
) {
    // Prefers the downloaded cover file when it still exists on disk.
    fun toSong(): Song = Song(
        songId,
        title,
        artist,
        album,
        null,
        durationSeconds,
        if (localCoverPath?.isNotBlank() == true && File(localCoverPath).exists())
            "file://$localCoverPath" else coverUrl,
        null
    )
}
