/*
 * Walks home: a language chip filters the list and All restores it, then a playlist, an artist
 * page, Liked Songs and the Search tab each open and return.
 */
package com.renmerix.music

import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun chipsPlaylistsArtistsAndHeaderButtons() {
        compose.scrollToText("Blinding Lights")
        compose.scrollToText("Telugu")
        compose.tap("Telugu")
        compose.scrollToText("Vennelave Vennelave")
        // Under the Telugu chip, both the catalog song and the curated section must be gone.
        assertTrue(!shown("Blinding Lights") && !shown("Curated & trending"))
        compose.scrollToText("All")
        compose.tap("All")
        compose.waitForText("Curated & trending")

        compose.scrollToText("Top The Weeknd Songs")
        compose.tap("Top The Weeknd Songs")
        compose.waitForText("Play")
        compose.scrollToText("Save Your Tears")
        back()
        compose.scrollToText("Featured artists")
        compose.scrollToText("Sidhu Moose Wala")
        compose.tap("Sidhu Moose Wala")
        // The artist page must show its nine songs.
        compose.waitForText("9 songs")
        back()
        compose.scrollToText("Melody")
        compose.tap("Liked Songs")
        // A fresh start has no liked songs.
        compose.waitForText("0 songs")
        back()
        compose.tap("Search")
        // The Search tab opens on the browse grid while the query is empty.
        compose.waitForText("Browse all")
    }
}
