package com.renmerix.music.ui.components

import com.renmerix.music.player.MelodyPlayerManager

/** Stable shuffle handler — toggles shuffle mode. */
internal val ToggleShuffle: () -> Unit = { MelodyPlayerManager.toggleShuffle() }
