/*
 * Wraps a song-list response with a success flag and a reported total count.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

data class SongResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: List<Song>,
    @SerializedName("total") val total: Int
)
