/*
 * Opens the delete confirmation by setting the shared flag that the other actions clear.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState

class ShowDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = true
    }
}
