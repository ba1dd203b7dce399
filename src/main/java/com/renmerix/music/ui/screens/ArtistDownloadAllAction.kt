/*
 * Click handler that queues every song of an artist for offline download through
 * MelodyDownloadManager.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song

class ArtistDownloadAllAction(
    private val artistSongs: List<Song>, private val allArtistDownloaded: Boolean, 
    private val anyArtistDownloading: Boolean, private val context: android.content.Context
) : () -> Unit {
    override fun invoke() {
        // An empty list, a fully downloaded set or a download already running all make the click
        // do nothing.
        if (artistSongs.isNotEmpty() && !allArtistDownloaded && !anyArtistDownloading) {
            com.renmerix.music.data.download.MelodyDownloadManager.downloadPlaylist(context, artistSongs)
        }
    }
}
