/*
 * Starts with a saved session so the app opens past activation, checks that the profile shows the
 * user's name, plan and licence key, copies the key, then signs out.
 */
package com.renmerix.music

import android.content.ClipboardManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.AndroidUserProfile
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource

class ProfileTest : AppTest() {
    /** Starts behind the licence check: a session saved as the dialog saves it after activation. */
    @get:Rule(order = 1)
    val savedSession = object : ExternalResource() {
        // Rule order 1 runs after StandIn starts the server and before MainActivity launches, so
        // the app finds this session at startup.
        override fun before() = ApiClient.saveSession(
            ApplicationProvider.getApplicationContext(),
            "session-from-an-earlier-activation",
            AndroidUserProfile("Asha", "Rao", "9876543210", null, "lifetime", null, "ABCDEFGHJKLM", "ABCD-EFGH-JKLM")
        )
    }

    @Test
    fun profileShowsTheUserAndSignOutReturnsToActivation() {
        compose.tap("Account")
        compose.waitForText("Your Profile")
        compose.waitForText("Asha Rao")
        compose.waitForText("LIFETIME ACCESS")
        compose.waitForText("Liked songs")
        compose.scrollToText("ABCD-EFGH-JKLM")
        compose.tap("Copy")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard receives the key without dashes, although the screen shows it with them.
        assertEquals("ABCDEFGHJKLM", clipboard.primaryClip?.getItemAt(0)?.text.toString())

        compose.scrollToText("Sign out")
        compose.tap("Sign out")
        compose.waitForText("Activate Melody")
        // Signing out clears the device token and brings back the activation screen.
        assertEquals(null, ApiClient.deviceToken)
    }
}
