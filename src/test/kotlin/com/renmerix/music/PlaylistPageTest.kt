package com.renmerix.music

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.google.gson.JsonObject
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistPageTest : AppTest() {
    @Test
    fun userPlaylistListsPlaysRemovesDownloadsAndDeletes() {
        compose.scrollToText("Blinding Lights")
        StandIn.send("POST", "api/playlists", """{"name":"Gym"}""")
        // Taking the first entry relies on Gym being the device's only playlist.
        val id = StandIn.get("api/playlists").getAsJsonArray("data")[0].asJsonObject["id"].asLong
        // Each POST adds one song id; any response outside 2xx fails the test through the check in
        // send.
        for (song in listOf(4, 2, 9)) StandIn.send("POST", "api/playlists/$id/songs", """{"songId":$song}""")

        compose.tap("My Music")
        compose.scrollToText("Lana Del Rey Aesthetics")
        compose.tap("Lana Del Rey Aesthetics")
        compose.scrollToText("Video Games")
        assertTrue(compose.onAllNodesWithContentDescription("Delete Playlist").fetchSemanticsNodes().isEmpty())
        back()

        compose.scrollToText("Gym")
        compose.tap("Gym")
        compose.waitForText("3 songs")
        compose.tap("Remove Can't Feel My Face")
        compose.scrollToText("2 songs")
        assertEquals(2, StandIn.get("api/playlists/$id").getAsJsonArray("songs").size())

        compose.tap("Play", last = true)
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        assertEquals("Die For You", MelodyPlayerManager.currentSong.value?.title)

        compose.tap("Download All Offline")
        compose.waitFor(30_000) { MelodyDownloadManager.downloadedSongs.value.size == 2 }
        compose.waitForText("Saved Offline")

        compose.tap("Delete Playlist")
        compose.tap("Delete", last = true)
        compose.waitForText("Your Library")
        // reveal returns false once no list can scroll to a Gym node, so this waits until the
        // deleted playlist is gone from every list.
        compose.waitFor { !compose.reveal(hasText("Gym")) }
        assertEquals(0, StandIn.get("api/playlists").getAsJsonArray("data").size())
    }
}
