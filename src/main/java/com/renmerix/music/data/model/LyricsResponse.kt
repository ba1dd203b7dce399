/*
 * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson leaves
 * absent keys as false or null.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

/**
 * syncedLyrics and plainLyrics are separate optional texts.
 */
data class LyricsResponse(
    @SerializedName("success")
    val success: Boolean = false,

    @SerializedName("found")
    val found: Boolean = false,

    @SerializedName("syncedLyrics")
    val syncedLyrics: String? = null,

    @SerializedName("plainLyrics")
    val plainLyrics: String? = null,

    @SerializedName("instrumental")
    val instrumental: Boolean = false
)
