package com.renmerix.music.ui.components

import com.renmerix.music.player.MelodyPlayerManager

/** Stable shuffle handler — toggles shuffle mode. */
private val ToggleShuffle: () -> Unit = { MelodyPlayerManager.toggleShuffle() }
