/*
 * The home hero's Play must start the playlist at "Jhume Re Gori" and queue only its songs, and
 * Pause must stop playback.
 */
package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeHeroTest : AppTest() {
    @Test
    fun heroPlayButtonPlaysThePlaylistAndPausesIt() {
        compose.scrollToText("Blinding Lights")
        compose.scrollToText("Curated & trending")
        compose.tap("Play")
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        assertEquals("Jhume Re Gori", MelodyPlayerManager.currentSong.value?.title)
        // Every queued song belongs to album "A Hindi" or has "chikni chameli" in its title.
        assertTrue(MelodyPlayerManager.queue.value.all { it.album == "A Hindi" || it.title.contains("chikni chameli", true) })
        compose.tap("Pause")
        compose.waitFor { !MelodyPlayerManager.isPlaying.value }
    }
}
