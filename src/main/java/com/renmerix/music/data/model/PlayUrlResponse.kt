/*
 * Gson reads one song's stream URL along with how many seconds it stays valid.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

data class PlayUrlResponse(
    @SerializedName("success")         val success: Boolean,
    @SerializedName("songId")          val songId: Long,
    @SerializedName("streamUrl")       val streamUrl: String,
    @SerializedName("expiresInSeconds") val expiresInSeconds: Int
)
