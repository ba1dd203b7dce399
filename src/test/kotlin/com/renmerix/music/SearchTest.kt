/*
 * Exercises the Search tab: a category fills the results and clearing them returns to browsing;
 * then a typed artist query yields a top result and filtered songs, whose play button queues the
 * artist's songs and whose artist entry opens the artist page.
 */
package com.renmerix.music

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.renmerix.music.data.model.isArtistMatch
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {
    @Test
    fun typingFiltersTopResultPlaysCategoriesFillAndClearEmpties() {
        compose.scrollToText("Blinding Lights")
        compose.tap("Search")
        compose.tap("Punjabi")
        compose.scrollToText("295")
        compose.tap("Clear search")
        compose.waitForText("Browse all")

        compose.onNode(hasSetTextAction()).performTextInput("weeknd")
        compose.waitForText("Top result")
        compose.waitForText("Artist")
        compose.scrollToText("Starboy")
        assertTrue(compose.onAllNodesWithText("Moosetape").fetchSemanticsNodes().isEmpty())
        compose.scrollToText("Top result")
        compose.tap("Play top result")
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        val queue = MelodyPlayerManager.queue.value
        assertEquals("Blinding Lights", MelodyPlayerManager.currentSong.value?.title)
        // Playing the top result queues 13 songs, all matching The Weeknd under isArtistMatch; the
        // artist page opened below must show the same count.
        assertEquals(13, queue.size)
        assertTrue(queue.all { isArtistMatch(it.artist, "The Weeknd") })

        compose.scrollToText("Top result")
        compose.tap("Artist")
        compose.waitForText("13 songs")
    }
}
