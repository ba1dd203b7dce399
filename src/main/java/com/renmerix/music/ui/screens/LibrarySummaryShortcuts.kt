/*
 * Shows the liked and downloaded shortcut rows as one lazy list item, handing each row a title, a
 * summary, an icon and two click handlers. The view-switching handlers are remembered once, while
 * the song-starting handlers are arranged to see current lists.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.renmerix.music.data.download.DownloadedSong
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Song

internal class LibrarySummaryShortcuts(
    private val likedSongs: List<Song>,
    private val downloadedSongs: State<List<DownloadedSong>>,
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val activeSubView: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {

    /**
     * LikedSongsClick is rebuilt on each composition because likedSongs is a plain list that a
     * keyless remember would freeze. The size text divides total bytes by 1024 twice and keeps one
     * decimal, so 5,242,880 bytes shows as 5.0 MB.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
                            // Liked Songs Shortcut
                            EditorialShortcutRow(
                                "Liked Songs",
                                "Auto-synced · ${likedSongs.size} Songs",
                                Icons.Default.Favorite,
                                remember { LikedSubViewClick(activeSubView) },
                                LikedSongsClick(likedSongs, onSongClick, activeSubView)
                            )

                            // Downloaded Songs Shortcut
                            EditorialShortcutRow(
                                "Downloaded Music",
                                "${downloadedSongs.value.size} Songs (${String.format("%.1f", MelodyDownloadManager.getTotalDownloadedBytes() / (1024.0 * 1024.0))} MB) · Offline",
                                Icons.Default.DownloadDone,
                                remember { DownloadedSubViewClick(activeSubView) },
                                remember(downloadedSongs, onSongClick) {
                                    // Reads downloadedSongs.value on each call, so keying only on
                                    // the State and onSongClick still gives current downloads.
                                    DownloadedSongsClick(onSongClick, downloadedSongs, activeSubView)
                                }
                            )
    }
}
