/*
 * Describes one playlist as Gson reads it from JSON, with optional song count, cover and
 * description fields.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

data class Playlist(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("total_songs") val totalSongs: Int? = 0,
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("description") val description: String? = null
)
