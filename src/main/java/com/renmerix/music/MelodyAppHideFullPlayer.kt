/*
 * Sets shared Compose state to false, so composables reading it recompose without the full player.
 */
package com.renmerix.music

import androidx.compose.runtime.MutableState

internal class MelodyAppHideFullPlayer(private val isFullPlayerVisible: MutableState<Boolean>) {
    operator fun invoke() {
        isFullPlayerVisible.value = false
    }
}
