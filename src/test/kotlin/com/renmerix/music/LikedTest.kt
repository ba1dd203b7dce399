package com.renmerix.music

import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Test

class LikedTest : AppTest() {
    @Test
    fun likedTabListsPlaysAndDownloadsTheLikedSongs() {
        compose.scrollToText("Blinding Lights")
        StandIn.send("POST", "api/favourites/8")
        StandIn.send("POST", "api/favourites/2")
        // Liking through the server skips the UI, so the app's liked ids change only after
        // refreshFavourites runs on the main thread.
        compose.runOnUiThread { MelodyPlayerManager.refreshFavourites() }
        compose.waitFor { MelodyPlayerManager.likedSongIds.value == setOf(2L, 8L) }

        compose.tap("Liked")
        compose.waitForText("2 songs")
        compose.scrollToText("The Hills")
        compose.tap("Play", last = true)
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        assertEquals("Starboy", MelodyPlayerManager.currentSong.value?.title)
        assertEquals(listOf("Starboy", "The Hills"), MelodyPlayerManager.queue.value.map { it.title })

        compose.tap("Download All Offline")
        // Downloads get 30 s here instead of the default 15 s.
        compose.waitFor(30_000) { MelodyDownloadManager.downloadedSongs.value.size == 2 }
        back()
        compose.waitForText("Curated & trending")
    }
}
