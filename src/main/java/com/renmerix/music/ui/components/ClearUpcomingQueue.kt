package com.renmerix.music.ui.components

import com.renmerix.music.player.MelodyPlayerManager

/** Stable clear-queue handler. */
private val ClearUpcomingQueue: () -> Unit = { MelodyPlayerManager.clearUpcomingQueue() }
