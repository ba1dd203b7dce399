/*
 * Wraps a no-argument callback as a function object that forwards every call.
 */
package com.renmerix.music.ui.screens

internal class OpenLibraryAction(private val onOpenLibrary: () -> Unit) : () -> Unit {
    override fun invoke() = onOpenLibrary()
}
