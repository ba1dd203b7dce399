package com.renmerix.music

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest : AppTest() {
    @Test
    fun myMusicCreatesPlaylistsFiltersAndPlays() {
        compose.scrollToText("Blinding Lights")
        compose.tap("My Music")
        compose.waitForText("Your Library")
        compose.scrollToText("Lana Del Rey Aesthetics")
        compose.scrollToText("Your Library")
        compose.tap("Create")
        // A name of only spaces must leave the dialog's Create button disabled; the dialog's
        // button is the last clickable Create node, drawn above the screen's own.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onAllNodes(hasText("Create") and hasClickAction()).onLast().assert(isNotEnabled())
        compose.onNode(hasSetTextAction()).performTextReplacement("Road Trip")
        compose.onAllNodes(hasText("Create") and hasClickAction()).onLast().assert(isEnabled())
        compose.tap("Create", last = true)
        compose.scrollToText("Road Trip")
        // StandIn.get reads the server's own record for this device, so this checks that the app
        // sent the create request, not just that it updated its local list.
        val playlists = StandIn.get("api/playlists").getAsJsonArray("data")
        assertEquals(1, playlists.size())
        assertEquals("Road Trip", playlists[0].asJsonObject["name"].asString)

        compose.scrollToText("Your Library")
        compose.tap("Artists")
        compose.waitForText("Yo Yo Honey Singh")
        compose.tap("Liked Songs")
        compose.waitForText("You haven't liked any songs yet.", substring = true)
        compose.tap("All")
        compose.tap("Downloaded Music")
        compose.waitForText("Your Downloads")
        back()
        compose.waitForText("Your Library")

        compose.tap("Shuffle Library")
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        assertTrue(MelodyPlayerManager.isShuffle.value)
        assertEquals(129, MelodyPlayerManager.queue.value.size)
    }
}
