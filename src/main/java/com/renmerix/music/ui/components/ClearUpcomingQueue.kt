package com.renmerix.music.ui.components

import com.renmerix.music.player.MelodyPlayerManager

/** Stable clear-queue handler. */
internal val ClearUpcomingQueue: () -> Unit = { MelodyPlayerManager.clearUpcomingQueue() }
