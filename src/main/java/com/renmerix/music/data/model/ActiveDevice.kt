/*
 * Gson maps the snake_case JSON keys onto one device record, keeping the last activity time as an
 * unparsed string.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

data class ActiveDevice(
    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("device_name")
    val deviceName: String,

    @SerializedName("last_active_at")
    val lastActiveAt: String
)
