/*
 * Callback that resets the shared search query state to an empty string.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSearchAction(private val searchQuery: MutableState<String>) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
    }

}
