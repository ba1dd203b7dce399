/*
 * Builds one lazy-list row per song. invoke is called with a LazyItemScope and an index, looks up
 * that entry in items, and wraps a SongListItem in a padded Box. Clicking the row passes the song
 * and the current contents of the shared songs state to onSongClick. For custom playlists, a
 * trailing icon button launches removeSongFromCustomPlaylist on coroutineScope. That call gets the
 * playlist, this song, fallbackSongs and the shared songs and isLoading states.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Row content for each song of the playlist list; custom playlists get a trailing action button.
class SongItemContent(
    private val items: List<Any?>,
    private val onSongClick: (Song, List<Song>) -> Unit,
    private val isCustomPlaylist: Boolean,
    private val songs: MutableState<List<Song>>,
    private val coroutineScope: CoroutineScope,
    private val playlist: Playlist,
    private val fallbackSongs: List<Song>,
    private val isLoading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry of items must be a Song; any other value, null included, makes this cast
        // throw.
        val song = items[index] as Song
        Box(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
            contentAlignment = Alignment.TopStart
        ) {
            SongListItem(
                song = song,
                onClick = remember(onSongClick, song) {
            {
                // songs.value is read when the click happens, so the callback gets the list as it
                // is then. The remembered lambda is rebuilt only when onSongClick or song changes.
                onSongClick(song, songs.value)
            }
        },
        trailingContent = if (isCustomPlaylist) {
                    {
                        IconButton(
                            onClick = {
                            coroutineScope.launch {
                                // Each press starts its own coroutine, so the click handler
                                // returns at once and repeated presses can run loads side by side.
                                removeSongFromCustomPlaylist(
                                    playlist=playlist,
                                    song=song,
                                    coroutineScope=coroutineScope,
                                    fallbackSongs=fallbackSongs,
                                    songs=songs,
                                    isLoading=isLoading
                                )
                            }
                        }
                        ) {
                            Icon(imageVector = Icons.Default.Delete, contentDescription = null)
                        }
                    }
                } else null
    )
        }
    }
}
