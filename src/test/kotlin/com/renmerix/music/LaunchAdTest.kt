/*
 * Checks that the first launch shows one interstitial ad and that recreating the activity within
 * the recorded cooldown shows no second one.
 */
package com.renmerix.music

import android.content.Context
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchAdTest : AppTest() {
    @Test
    fun theFirstOpenShowsOneAdAndRecordsTheCooldown() {
        compose.waitFor { InterstitialAd.shownCount == 1 }
        val prefs = compose.activity.getSharedPreferences("melody_ad_prefs", Context.MODE_PRIVATE)
        val cooldown = prefs.getLong("next_ad_allowed_at_ms", 0) - prefs.getLong("last_ad_shown_at_ms", 0)
        // 3_600_000 ms is one hour, so the gap must fall between 7,200,000 and 14,400,000 ms.
        assertTrue(cooldown in 2 * 3_600_000L..4 * 3_600_000L)

        compose.activityRule.scenario.recreate()
        compose.idleFor(3_000)
        assertEquals(1, InterstitialAd.shownCount)
    }
}
