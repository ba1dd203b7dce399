/*
 * Plays a song from the Liked screen's context, then exercises the full player's queue, equalizer
 * and download. Queue counts track each change, the Rock preset and a manual band change must
 * reach the player's state, and two presses of Back must first close the player sheet and then
 * leave Liked Songs.
 */
package com.renmerix.music

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FullPlayerQueueTest : AppTest() {
    private val player = MelodyPlayerManager
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun queueEqualizerDownloadAndBackClosesTheSheetFirst() {
        compose.scrollToText("Blinding Lights")
        compose.tap("Blinding Lights")
        compose.waitFor { player.isPlaying.value }
        compose.tap("Liked")
        compose.openFullPlayer("Blinding Lights")
        compose.tap("Queue", last = true)
        // Starting "Blinding Lights" queues the catalog; 128 tracks are up next.
        compose.waitForText("UP NEXT · 128")

        compose.tap("Starboy")
        compose.waitFor { player.currentSong.value?.title == "Starboy" }
        // Jumping to Starboy moves it from up next to playing, leaving 127.
        compose.waitForText("UP NEXT · 127")
        compose.tap("Remove")
        compose.waitForText("UP NEXT · 126")
        // The removed track must leave the player's queue entirely, not just the list.
        assertTrue(player.queue.value.none { it.title == "Save Your Tears" })
        compose.tap("Clear All")
        compose.waitForText("No upcoming tracks in queue")

        compose.tap("Playing")
        compose.tap("Equalizer")
        compose.tap("Equalizer on")
        assertTrue(player.eqEnabled.value)
        compose.tap("Rock")
        assertEquals("Rock", player.currentPreset.value)
        // Selecting the Rock preset must set these five band values.
        assertEquals(listOf(4, 2, -1, 2, 4), player.eqBandsDb.value)
        // Sets the 60Hz slider to -6 through its progress action, as a drag would.
        compose.onNode(hasContentDescription("60Hz band")).performSemanticsAction(SemanticsActions.SetProgress) { it(-6f) }
        compose.waitFor { player.eqBandsDb.value.first() == -6 }
        compose.tap("Done")

        compose.tap("Offline Download")
        compose.waitFor(30_000) { MelodyDownloadManager.downloadedSongs.value.any { it.title == "Starboy" } }

        // The first back only closes the player sheet; the second leaves Liked Songs for home.
        back()
        compose.waitFor { !shown("Now Playing") }
        compose.waitForText("Liked Songs")
        back()
        compose.waitForText("Curated & trending")
    }
}
