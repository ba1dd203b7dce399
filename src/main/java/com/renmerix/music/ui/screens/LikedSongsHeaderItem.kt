/*
 * Draws the header row above the liked songs: a download-all button and a play button, both shown
 * only when the list is non-empty. On each composition it reads the download manager's
 * downloadedSongs and downloadingIds flows. From them it works out whether every liked song is
 * saved and whether any is still downloading. Those two flags pick the button's label, icon and
 * text colour, and whether a click starts a download. Because collectAsState subscribes to both
 * flows, any change in either recomposes the row, so the button updates with no further calls.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Song
import com.renmerix.music.ui.theme.MelodyOnPrimary as melodyOnPrimary
import com.renmerix.music.ui.theme.MelodyPrimary as melodyPrimary

internal class LikedSongsHeaderItem(
    private val likedSongs: List<Song>,
    private val onSongClick: (Song) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // The composition supplies the Context because downloadPlaylist needs one.
        val context = LocalContext.current
        val downloadedSongs by MelodyDownloadManager.downloadedSongs.collectAsState()
        val downloadingIds by MelodyDownloadManager.downloadingIds.collectAsState()

        // The isNotEmpty guard matters because all() on an empty list returns true, so an empty
        // list would otherwise count as fully saved. Example: liked ids 1 and 2, with a downloaded
        // entry only for songId 1, gives false.
        val allDownloaded = likedSongs.isNotEmpty() && likedSongs.all { song ->
            downloadedSongs.any { it.songId == song.id }
        }
        // True when at least one liked id is in downloadingIds, even if the rest are already
        // saved. For example, ids 1 and 2 with only 2 in progress gives true.
        val anyDownloading = likedSongs.any { downloadingIds.contains(it.id) }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (likedSongs.isNotEmpty()) {
                // A click calls downloadPlaylist only when neither flag is set. Once everything is
                // saved, or while something is downloading, the button stays clickable but does
                // nothing.
                OutlinedButton(
                    onClick = DownloadAllAction(allDownloaded, anyDownloading, context, likedSongs),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(0xFF1A1A22),
                        contentColor = if (allDownloaded) melodyPrimary else Color.White
                    )
                ) {
                    // The in-progress state wins over allDownloaded when the button content is
                    // chosen.
                    if (anyDownloading) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = melodyPrimary, strokeWidth = 2.dp)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Downloading...", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    } else {
                        Icon(
                            imageVector = if (allDownloaded) Icons.Default.DownloadDone else Icons.Default.FileDownload,
                            contentDescription = "Download All Offline",
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(if (allDownloaded) "Saved Offline" else "Download All", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                }

                // This button appears only in the non-empty branch, so first() always finds an
                // element.
                FloatingActionButton(
                    onClick = { onSongClick(likedSongs.first()) },
                    modifier = Modifier.size(56.dp),
                    shape = CircleShape,
                    containerColor = melodyPrimary,
                    contentColor = melodyOnPrimary
                ) {
                    Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null)
                }
            }
        }
    }
}
