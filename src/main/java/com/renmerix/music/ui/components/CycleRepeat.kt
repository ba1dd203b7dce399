package com.renmerix.music.ui.components

import com.renmerix.music.player.MelodyPlayerManager

/** Stable repeat handler — cycles repeat mode. */
internal val CycleRepeat: () -> Unit = { MelodyPlayerManager.cycleRepeat() }
