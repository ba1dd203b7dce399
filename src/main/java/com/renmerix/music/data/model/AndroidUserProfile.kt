/*
 * Gson reads a user's name, contact details, plan and licence into one record, with JSON keys
 * matching the property names.
 */
package com.renmerix.music.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only email and expiresAt may be null; licenceKey and formattedKey are kept exactly as received.
 */
data class AndroidUserProfile(
    @SerializedName("firstName")  val firstName: String,
    @SerializedName("surname")    val surname: String,
    @SerializedName("mobile")     val mobile: String,
    @SerializedName("email")      val email: String?,
    @SerializedName("plan")       val plan: String,
    @SerializedName("expiresAt")  val expiresAt: String?,
    @SerializedName("licenceKey") val licenceKey: String,
    @SerializedName("formattedKey") val formattedKey: String
)
