package com.renmerix.music.ui.screens

import androidx.compose.ui.graphics.Color

/** A "Browse by category" tile. */
data class BrowseCategory(
    val title: String,
    val query: String,
    val subtitle: String,
    val color: Color,
    val sampleImage: String
)
