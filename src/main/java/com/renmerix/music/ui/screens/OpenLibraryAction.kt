/*
 * Wraps a no-argument callback as a function object that forwards every call.
 */
package com.renmerix.music.ui.screens

private class OpenLibraryAction(private val onOpenLibrary: () -> Unit) : () -> Unit {
    override fun invoke() = onOpenLibrary()
}
