package com.renmerix.music.ui.screens

// Default click handler for release cards; does nothing
internal val releaseCardOnClick: () -> Unit = {}
