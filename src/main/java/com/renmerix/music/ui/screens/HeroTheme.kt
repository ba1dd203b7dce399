package com.renmerix.music.ui.screens

import androidx.compose.ui.graphics.Color

/** Hero backdrop palette: gradient start/end colors and play-button fill. */
private data class HeroTheme(val start: Color, val end: Color, val playBg: Color)
