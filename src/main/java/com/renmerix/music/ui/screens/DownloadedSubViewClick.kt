/*
 * Switches the shared sub-view state to the downloaded view when called.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState

internal class DownloadedSubViewClick(
    private val activeSubView: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        activeSubView.value = "DOWNLOADED"
    }
}
