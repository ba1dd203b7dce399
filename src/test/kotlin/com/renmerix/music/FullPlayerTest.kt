/*
 * Follows one playing song through the full player: like and unlike must update the server's
 * favourites and the Liked count, each art style must draw the cover larger than the one before,
 * synced lyrics must seek and scroll with playback, and a song without synced lyrics must not show
 * the SYNCED label.
 */
package com.renmerix.music

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FullPlayerTest : AppTest() {
    private val player = MelodyPlayerManager
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads the liked song ids from the server, so likes are checked where they are stored.
     */
    private fun favourites() = StandIn.get("api/favourites").getAsJsonArray("data").map { it.asJsonObject["id"].asLong }

    @Test
    fun likeArtStylesAndLyricsFollowPlayback() {
        compose.scrollToText("Blinding Lights")
        compose.tap("Blinding Lights")
        compose.waitFor { player.isPlaying.value }
        compose.openFullPlayer("Blinding Lights")

        compose.tap("Like")
        // Liking must leave exactly id 1 on the server.
        compose.waitFor { favourites() == listOf(1L) }
        back()
        compose.tap("Liked")
        compose.waitForText("1 songs")
        compose.openFullPlayer("Blinding Lights")
        compose.tap("Like")
        compose.waitFor { favourites().isEmpty() }
        compose.waitForText("0 songs")

        // Each art style draws the cover at its own size: a small label on the record, a mid-size disc over the wave, a large circle.
        val artWidths = listOf("Vinyl", "Wave", "Circle").map { style ->
            compose.tap(style)
            compose.waitForIdle()
            compose.onAllNodesWithContentDescription("Blinding Lights", useUnmergedTree = true).fetchSemanticsNodes().maxOf { it.size.width }
        }
        // The list equals its own sorted, distinct copy only when widths rise strictly from Vinyl
        // to Circle; [80, 120, 200] passes, while [120, 120, 200] fails.
        assertEquals(artWidths.sorted().distinct(), artWidths)

        compose.waitForText("Neon lines across the quiet road")
        compose.tap("Lyrics")
        compose.waitForText("SYNCED")
        compose.tap("The city hums a song I know")
        // Tapping a synced line must seek to within 8 to 9.5 seconds.
        compose.waitFor { player.player.currentPosition in 8_000..9_500 }
        compose.tap("Playing")
        compose.waitForText("The city hums a song I know")
        compose.waitForText("Counting every light I pass")
        // The line before the current one must no longer be shown.
        assertTrue(!shown("Neon lines across the quiet road"))
        // Playback must move the lyrics on to the next line within 10 seconds.
        compose.waitFor(10_000) { shown("I follow it until the dawn") && !shown("Counting every light I pass") }

        val sadness = player.queue.value.first { it.title == "Summertime Sadness" }
        // playSong runs on the UI thread and keeps the current queue.
        compose.runOnUiThread { player.playSong(sadness, player.queue.value) }
        compose.tap("Lyrics")
        compose.waitForText("Warm air on the porch tonight")
        assertTrue(!shown("SYNCED"))
    }
}
