/*
 * Lists the three selectable visual themes for the music player.
 */
package com.renmerix.music.ui.components

/**
 * Available visual themes for the music player.
 */
enum class PlayerTheme {
    COVER,
    VINYL,
    WAVEFORM
}
