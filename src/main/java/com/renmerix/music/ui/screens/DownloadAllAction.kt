/*
 * Starts a download of every liked song through MelodyDownloadManager when invoked, unless all of
 * them are already downloaded or any download is in progress.
 */
package com.renmerix.music.ui.screens

import android.content.Context
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Song

internal class DownloadAllAction(
    private val allDownloaded: Boolean,
    private val anyDownloading: Boolean,
    private val context: Context,
    private val likedSongs: List<Song>
) : () -> Unit {
    override fun invoke() {
        if (!allDownloaded && !anyDownloading) {
            MelodyDownloadManager.downloadPlaylist(context, likedSongs)
        }
    }
}
