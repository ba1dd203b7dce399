/*
 * Removes one song from a playlist through the API, then calls loadSongs with the same playlist,
 * fallback list and state holders; the scope is only passed through.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class RemoveSongFromPlaylistAction(
    private val playlist: Playlist,
    private val song: Song,
    private val coroutineScope: CoroutineScope,
    private val fallbackSongs: List<Song>,
    private val songs: MutableState<List<Song>>,
    private val isLoading: MutableState<Boolean>,
) {
    suspend fun invoke() {
        try {
            ApiClient.apiService.removeSongFromPlaylist(playlist.id, song.id)
            loadSongs(
                coroutineScope = coroutineScope,
                playlist = playlist,
                fallbackSongs = fallbackSongs,
                songs = songs,
                isLoading = isLoading,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Other failures in either the removal or the reload are printed and go no further;
            // a cancelled call still ends its caller.
            e.printStackTrace()
        }
    }
}
