/*
 * A singleton zero-argument function whose invocation does nothing and returns Unit.
 */
package com.renmerix.music.ui.screens

internal object HomeScreenEmpty2 : () -> Unit {
    override fun invoke() {
    }
}
