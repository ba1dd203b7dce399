/*
 * Wraps a supplied callback as a function object that forwards each invocation.
 */
package com.renmerix.music.ui.screens

internal class OpenSearchAction(private val onOpenSearch: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Each invoke runs the wrapped callback once, with no added logic.
        onOpenSearch()
    }
}
