/*
 * Query callback that accepts any string and intentionally does nothing.
 */
package com.renmerix.music.ui.screens

internal object SearchQueryNoOp : (String) -> Unit {
    override fun invoke(query: String) {
        // No-op
    }
}
