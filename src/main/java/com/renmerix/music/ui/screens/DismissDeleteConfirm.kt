/*
 * Closes the delete confirmation by clearing the shared flag; nothing is deleted.
 */
package com.renmerix.music.ui.screens

import androidx.compose.runtime.MutableState

class DismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
