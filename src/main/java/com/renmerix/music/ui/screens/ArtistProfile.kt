package com.renmerix.music.ui.screens

/** Artist profile shown on the artist screen. */
data class ArtistProfile(
    val name: String,
    val imageUrl: String,
    val bannerUrl: String,
    val monthlyListeners: String,
    val rank: String,
    val bio: String,
)
