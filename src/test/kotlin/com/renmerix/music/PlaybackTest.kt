package com.renmerix.music

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlaybackTest {
    @get:Rule(order = 0)
    val standIn = StandIn()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun tappingASongPlaysItInTheMiniPlayer() {
        compose.scrollToText("Starboy")
        compose.tap("Starboy")
        try { compose.waitFor { MelodyPlayerManager.isPlaying.value } } finally { println("STATE song=${MelodyPlayerManager.currentSong.value?.title} err=${MelodyPlayerManager.playbackError.value} buf=${MelodyPlayerManager.isBuffering.value} state=${MelodyPlayerManager.player.playbackState}") }
        assertEquals("Starboy", MelodyPlayerManager.currentSong.value?.title)
        compose.tap("Pause")
        compose.waitFor { !MelodyPlayerManager.isPlaying.value }
    }
}
