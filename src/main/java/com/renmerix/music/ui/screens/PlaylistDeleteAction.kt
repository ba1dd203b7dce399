/*
 * Confirms a playlist deletion as a plain function value: hides the dialog at once, then deletes
 * through the API on the supplied scope.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.Playlist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlaylistDeleteAction(
    private val coroutineScope: CoroutineScope,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val playlist: Playlist,
    private val onPlaylistDeleted: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        coroutineScope.launch {
            try {
                ApiClient.apiService.deletePlaylist(playlist.id)
                // Reached only if the delete call returned without throwing; failures are just
                // printed.
                onPlaylistDeleted()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
