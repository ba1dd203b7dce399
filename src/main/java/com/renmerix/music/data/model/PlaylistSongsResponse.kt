/*
 * Wraps a response carrying a success flag, one playlist and that playlist's songs.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistSongsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("playlist") val playlist: Playlist,
    @SerializedName("songs") val songs: List<Song>
)
