/*
 * With downloads present, converts them to Song values and passes the first one with the whole
 * list to onSongClick; otherwise opens the downloaded sub-view.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.renmerix.music.data.download.DownloadedSong
import com.renmerix.music.data.model.Song

internal class DownloadedSongsClick(
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val downloadedSongs: State<List<DownloadedSong>>,
    private val activeSubView: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        // Reading value on each call keeps a remembered instance current.
        if (downloadedSongs.value.isNotEmpty()) {
                val songs = downloadedSongs.value.map { it.toSong() }
                onSongClick(songs.first(), songs)
        } else activeSubView.value = "DOWNLOADED"
    }
}
