/*
 * Draws the header row above a saved playlist's songs. It has an outlined button that downloads or
 * removes the whole list for offline use, and a round play button. The download manager's
 * downloaded songs and in-progress IDs are collected as Compose state, so the row recomposes when
 * either changes. Two flags derived from them pick the button's label, icon, colour and click
 * action. Playback is handed to the caller through onSongClick.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renmerix.music.data.model.Song
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary

@Composable
internal fun LazyItemScope.CustomPlaylistHeaderItem(
    songs: MutableState<List<Song>>,
    onSongClick: (Song, List<Song>) -> Unit,
) {
    // Read during composition so the click lambdas below can pass it to the download manager.
    val context = androidx.compose.ui.platform.LocalContext.current
    // A song counts as downloaded when some entry here has a songId equal to its id.
    val downloadedSongs = com.renmerix.music.data.download.MelodyDownloadManager.downloadedSongs
        .collectAsState()
        .value
    val downloadingIds = com.renmerix.music.data.download.MelodyDownloadManager.downloadingIds
        .collectAsState()
        .value

    // The isNotEmpty check matters because all() on an empty list is true. With songs 1 and 2 and
    // downloaded songIds {1}, this is false; with {1, 2, 3} it is true.
    val allDownloaded = songs.value.isNotEmpty() && songs.value.all { s -> downloadedSongs.any { it.songId == s.id } }
    // True if even one song is in progress, for example song 2 of three.
    val anyDownloading = songs.value.any { s -> s.id in downloadingIds }

    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 12.dp),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        // With no songs neither button is drawn, which also keeps first() in the play action from
        // throwing.
        if (songs.value.isNotEmpty()) {
            androidx.compose.material3.OutlinedButton(
                onClick = {
                    if (allDownloaded) {
                        // Fully downloaded lists are removed; otherwise a download starts only
                        // when nothing is in progress, so clicks during a download do nothing.
                        com.renmerix.music.data.download.MelodyDownloadManager.removeSongs(context, songs.value)
                    } else if (!anyDownloading) {
                        com.renmerix.music.data.download.MelodyDownloadManager.downloadSongs(context, songs.value, "Saved Playlist")
                    }
                },
                shape = androidx.compose.foundation.shape.RoundedCornerShape(50),
                colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                    containerColor = androidx.compose.ui.graphics.Color(0xFF1A1A22),
                    contentColor = if (allDownloaded) com.renmerix.music.ui.theme.MelodyPrimary else androidx.compose.ui.graphics.Color.White,
                ),
            ) {
                // The in-progress check comes first, so the spinner and label show even if
                // allDownloaded is also true.
                if (anyDownloading) {
                    androidx.compose.material3.CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = com.renmerix.music.ui.theme.MelodyPrimary,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    androidx.compose.material3.Text(
                        text = "Downloading...",
                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                        fontSize = 12.sp
                    )
                } else {
                    androidx.compose.material3.Icon(
                        imageVector = if (allDownloaded) androidx.compose.material.icons.Icons.Default.DownloadDone else androidx.compose.material.icons.Icons.Default.FileDownload,
                        contentDescription = "Download All Offline",
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(6.dp))
                    androidx.compose.material3.Text(
                        text = if (allDownloaded) "Saved Offline" else "Download All",
                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                        fontSize = 12.sp
                    )
                }
            }

            // Starts playback at the first song, passing the whole current list along with it.
            androidx.compose.material3.FloatingActionButton(
                onClick = { onSongClick(songs.value.first(), songs.value) },
                modifier = Modifier.size(56.dp),
                shape = CircleShape,
                containerColor = melodyPrimary,
                contentColor = melodyOnPrimary,
            ) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.PlayArrow,
                    contentDescription = "Play"
                )
            }
        }
    }
}
