/*
 * Invokable singleton taking a boolean grant flag, with an empty body.
 */
package com.renmerix.music

internal object MelodyAppLauncherResult {
    // The permission result is not acted upon.
    operator fun invoke(granted: Boolean) {
    }
}
