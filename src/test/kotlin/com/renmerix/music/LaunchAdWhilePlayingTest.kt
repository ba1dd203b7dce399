/*
 * Checks that when a song is already playing before the activity starts, the launch ad is skipped
 * and no cooldown is written to the ad preferences.
 */
package com.renmerix.music

import android.content.Context
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource

class LaunchAdWhilePlayingTest : AppTest() {
    /** Music is already playing (from the widget, say) when the app is opened. */
    @get:Rule(order = 1)
    val playing = object : ExternalResource() {
        // Rule order 1 runs after StandIn (order 0) and before the compose rule (order 2) launches
        // MainActivity, so playback is already under way at launch.
        override fun before() = playUntilStarted(Song(2, "Starboy", "The Weeknd", null, "English", 230, null, null))
    }

    @Test
    fun noAdAndNoCooldownWhileMusicPlays() {
        assertTrue(MelodyPlayerManager.isPlaying.value)
        compose.idleFor(3_000)
        assertEquals(0, InterstitialAd.shownCount)
        val prefs = compose.activity.getSharedPreferences("melody_ad_prefs", Context.MODE_PRIVATE)
        assertEquals(0L, prefs.getLong("next_ad_allowed_at_ms", 0))
    }
}
