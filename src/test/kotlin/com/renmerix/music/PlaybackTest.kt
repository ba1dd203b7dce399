/*
 * Drives one session through the playback controls: mini-player buttons, media keys sent to the
 * activity, seeking, shuffle, the repeat cycle and rapid skips, checking MelodyPlayerManager's
 * state flows and its Media3 player after each step. The steps depend on their order, because each
 * one starts from the song and position the previous step left.
 */
package com.renmerix.music

import android.view.KeyEvent
import androidx.media3.common.Player
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.player.RepeatState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaybackTest : AppTest() {
    private val player = MelodyPlayerManager
    private fun title() = player.currentSong.value?.title
    /**
     * Keys go through the activity's onKeyDown on the UI thread, the way a headset or keyboard
     * press would arrive.
     */
    private fun key(code: Int) = compose.runOnUiThread { compose.activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code)) }

    @Test
    fun miniPlayerMediaKeysShuffleAndRepeatDrivePlayback() {
        compose.scrollToText("Starboy")
        compose.tap("Starboy")
        compose.waitFor { player.isPlaying.value }
        assertEquals("Starboy", title())
        compose.waitForText("Starboy") // the mini player

        compose.tap("Pause", last = true)
        compose.waitFor { !player.isPlaying.value }
        compose.tap("Play", last = true)
        compose.waitFor { player.isPlaying.value }

        // The queue is the home list the song was tapped in: Starboy is followed by Save Your Tears.
        compose.tap("Next", last = true)
        compose.waitFor { title() == "Save Your Tears" && player.isPlaying.value }
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        compose.waitFor { title() == "Starboy" && player.isPlaying.value }

        key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        compose.waitFor { !player.isPlaying.value }
        // A second pause key must leave playback paused rather than toggle it back on.
        key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        compose.waitFor { !player.isPlaying.value }
        key(KeyEvent.KEYCODE_MEDIA_PLAY)
        compose.waitFor { player.isPlaying.value }
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        compose.waitFor { !player.isPlaying.value }

        // Fast forward and rewind are expected to move by about 10 s: from the paused start the
        // position lands in 9,000..11,000, and rewind brings it back under 1,000.
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        compose.waitFor { player.progressMs.value in 9_000..11_000 }
        key(KeyEvent.KEYCODE_MEDIA_REWIND)
        compose.waitFor { player.progressMs.value < 1_000 }
        compose.runOnUiThread { player.seekTo(12_000) }
        // player.player is the Media3 player itself, read directly instead of through the progress
        // flow.
        compose.waitFor { player.player.currentPosition in 12_000..13_000 }

        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        compose.waitFor { title() == "Save Your Tears" }

        // Shuffle keeps the current song first and reorders the rest; turning it off restores them.
        val tapped = player.queue.value
        compose.runOnUiThread { player.toggleShuffle() }
        assertEquals("Save Your Tears", player.queue.value.first().title)
        assertEquals(tapped.toSet(), player.queue.value.toSet())
        compose.runOnUiThread { player.toggleShuffle() }
        assertEquals(tapped, player.queue.value)

        // Repeat one replays the song at its end; repeat all wraps from the last song to the first.
        compose.runOnUiThread { player.cycleRepeat(); player.cycleRepeat() }
        // The two cycleRepeat calls move from the starting state to ONE, and two more calls from
        // ONE reach ALL.
        assertEquals(RepeatState.ONE, player.repeatState.value)
        // 19,500 ms is taken as near the end of the stream; with repeat one the same song starts
        // again, so the position falls back into 1..5,000.
        compose.runOnUiThread { player.seekTo(19_500); player.player.play() }
        compose.waitFor { player.player.currentPosition in 1..5_000 && player.isPlaying.value }
        assertEquals("Save Your Tears", title())
        compose.runOnUiThread { player.cycleRepeat(); player.cycleRepeat() }
        assertEquals(RepeatState.ALL, player.repeatState.value)
        compose.runOnUiThread { player.playSong(tapped.last(), tapped) }
        compose.waitFor { player.isPlaying.value && title() == tapped.last().title }
        compose.runOnUiThread { player.seekTo(19_500) }
        // With repeat all, the end of the last queued song wraps to the first song.
        compose.waitFor { title() == tapped.first().title }
        assertTrue(player.playbackError.value == null)

        // A second skip while the first is still fetching its stream replaces that start; it is no stream failure.
        compose.runOnUiThread { player.playSong(tapped.first { it.title == "Starboy" }, tapped); player.next(); player.next() }
        // The two next() calls above start Save Your Tears and then, before its stream loads, the
        // song after it; only Die For You may end up playing, and no error may be recorded.
        compose.waitFor { title() == "Die For You" && player.isPlaying.value }
        assertTrue(player.playbackError.value == null)
        compose.runOnUiThread { player.togglePlay() }
        // togglePlay must pause a prepared player: playWhenReady becomes false while the state
        // stays READY.
        assertTrue(!player.player.playWhenReady && player.player.playbackState == Player.STATE_READY)
    }
}
