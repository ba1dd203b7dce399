/*
 * Opens an artist page from home and checks its song count, playback, bulk download and return.
 * Play Artist must start the first track, "295", with all nine songs queued, and a second tap must
 * pause; Download All must leave nine downloads within 30 seconds.
 */
package com.renmerix.music

import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Test

class ArtistTest : AppTest() {
    @Test
    fun artistPageListsPlaysDownloadsAllAndGoesBack() {
        // Reaching "Blinding Lights" first shows the catalog has loaded before the artist is
        // looked for.
        compose.scrollToText("Blinding Lights")
        compose.scrollToText("Sidhu Moose Wala")
        compose.tap("Sidhu Moose Wala")
        compose.waitForText("9 songs")
        compose.waitForText("The Last Ride")
        compose.scrollToText("About")

        compose.tap("Play Artist")
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        assertEquals("295", MelodyPlayerManager.currentSong.value?.title)
        assertEquals(9, MelodyPlayerManager.queue.value.size)
        // The same button toggles, so a second tap must pause.
        compose.tap("Play Artist")
        compose.waitFor { !MelodyPlayerManager.isPlaying.value }

        compose.tap("Download All Offline")
        compose.waitFor(30_000) { MelodyDownloadManager.downloadedSongs.value.size == 9 }

        compose.tap("Back")
        compose.waitForText("Curated & trending")
    }
}
