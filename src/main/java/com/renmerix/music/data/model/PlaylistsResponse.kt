/*
 * Wraps a response carrying a success flag and a list of playlists.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: List<Playlist>
)
