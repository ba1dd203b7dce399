/*
 * Covers a failed download, two real downloads, removal, and offline playback after a restart with
 * no server and no cached catalog.
 */
package com.renmerix.music

import android.content.Context
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DownloadsTest : AppTest() {
    @Test
    fun downloadListRemoveAndPlayOfflineWhenTheServerIsDown() {
        // A song the server has no stream for fails, and leaves neither a file nor an entry.
        compose.runOnUiThread {
            // Id 999 has no stream on the server.
            MelodyDownloadManager.downloadSong(compose.activity, Song(999, "Gone", "Nobody", null, null, 60, null, null))
        }
        compose.waitFor { MelodyDownloadManager.downloadingIds.value.isEmpty() }
        assertEquals(emptyList<Any>(), MelodyDownloadManager.downloadedSongs.value)
        // Only the index file may remain in the downloads folder.
        assertEquals(emptyList<String>(), File(compose.activity.filesDir, "downloads").list()!!.filter { it != "index.json" })

        compose.scrollToText("Blinding Lights")
        compose.tap("Download for Offline Play")
        // Accepting either state covers a download that finishes before the first check.
        compose.waitFor { MelodyDownloadManager.downloadingIds.value.isNotEmpty() || MelodyDownloadManager.downloadedSongs.value.isNotEmpty() }
        compose.waitForDescription("Downloaded Offline")
        val saved = MelodyDownloadManager.downloadedSongs.value.single()
        assertEquals("Blinding Lights", saved.title)
        // The saved file's exact byte length shows the whole body was written.
        assertEquals(320_044L, File(saved.localAudioPath).length())
        // The next remaining download button belongs to Starboy, and the newest download is listed
        // first.
        compose.tap("Download for Offline Play")
        compose.waitFor { MelodyDownloadManager.downloadedSongs.value.size == 2 }
        assertEquals("Starboy", MelodyDownloadManager.downloadedSongs.value.first().title)

        compose.tap("My Music")
        compose.waitForText("2 Songs (0.6 MB) · Offline")
        compose.tap("Downloaded Music")
        compose.waitForText("Your Downloads")
        compose.waitForText("Starboy")
        back()
        compose.tap("Home")

        compose.scrollToText("Blinding Lights")
        // Tapping the downloaded marker removes the download and must delete its file.
        compose.tap("Downloaded Offline")
        compose.waitFor { MelodyDownloadManager.downloadedSongs.value.size == 1 }
        assertFalse(File(saved.localAudioPath).exists())

        // A start with the server down and no saved catalog shows the downloads and plays them.
        StandIn.server.stop()
        // Clearing the catalog cache before recreate leaves the downloads as the only songs.
        compose.activity.getSharedPreferences("melody_catalog_cache", Context.MODE_PRIVATE).edit().clear().commit()
        compose.activityRule.scenario.recreate()
        compose.scrollToText("Starboy")
        compose.tap("Starboy")
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        // A file URI shows playback comes from the local copy.
        assertEquals("file", MelodyPlayerManager.player.currentMediaItem?.localConfiguration?.uri?.scheme)
        assertTrue(MelodyPlayerManager.playbackError.value == null)
    }
}
