/*
 * With the server down at start the error must show; the server then starts on its earlier port,
 * and Retry must load the catalog.
 */
package com.renmerix.music

import org.junit.Test

class CatalogTest : AppTest(serverUpAtStart = false) {
    @Test
    fun unreachableServerShowsTheErrorAndRetryLoadsOnceItAnswers() {
        compose.scrollToText("Couldn't reach Melody Cloud", substring = true)
        StandIn.server.start(StandIn.server.port)
        compose.tap("Retry")
        compose.scrollToText("Blinding Lights")
    }
}
