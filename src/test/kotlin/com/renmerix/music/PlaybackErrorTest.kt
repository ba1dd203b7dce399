package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackErrorTest : AppTest() {
    @Test
    fun anUnreachableStreamShowsTheErrorAndPlayRetries() {
        compose.scrollToText("Starboy")
        StandIn.server.stop()
        compose.tap("Starboy")
        compose.openFullPlayer("Starboy")
        compose.waitForText("Tap Play to retry", substring = true)
        assertEquals(false, MelodyPlayerManager.isPlaying.value)

        StandIn.server.start(StandIn.server.port)
        compose.tap("Tap Play to retry", substring = true)
        compose.waitFor { MelodyPlayerManager.isPlaying.value && MelodyPlayerManager.playbackError.value == null }
    }
}
