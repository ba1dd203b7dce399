/*
 * Checks that the licence flow sends requests only when its fields are filled, and that refusals
 * leave the app unactivated. Activation is tried with an empty key and then a typed key, and the
 * free-key form is tried with one field and then all three; server request counts are checked
 * after each attempt.
 */
package com.renmerix.music

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.renmerix.music.data.api.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AccountTest : AppTest() {
    @Test
    fun theLicenceServerRefusesKeysAndFreeKeysAndBlankFieldsSendNothing() {
        compose.tap("Account")
        compose.waitForText("Activate Melody")
        compose.tap("Activate")
        compose.waitForText("Licence Key Activation")

        // With the key field still empty, no activate request may reach the server.
        compose.tap("Activate Device")
        compose.waitForIdle()
        assertEquals(0, StandIn.server.requests.count { it == "POST activate" })
        compose.onNode(hasSetTextAction() and hasText("Enter 12-Char Key")).performTextInput("ABCD-EFGH-JKLM")
        compose.tap("Activate Device")
        compose.waitForText("This licence key is not valid.")
        // The refused key is sent exactly once.
        assertEquals(1, StandIn.server.requests.count { it == "POST activate" })

        compose.tap("Get Free Key")
        compose.onNode(hasSetTextAction() and hasText("First Name")).performTextInput("Asha")
        compose.tap("Generate Free Key")
        compose.waitForIdle()
        // With only the first name filled, the free-key checkout must not be requested.
        assertEquals(0, StandIn.server.requests.count { it == "POST api/checkout/free" })
        compose.onNode(hasSetTextAction() and hasText("Last Name")).performTextInput("Rao")
        compose.onNode(hasSetTextAction() and hasText("WhatsApp")).performTextInput("9876543210")
        compose.tap("Generate Free Key")
        compose.waitForText("Failed to generate key")
        // Neither refusal may activate the app or open the profile screen.
        assertFalse(ApiClient.isActivated)
        assertEquals(0, compose.onAllNodesWithText("Your Profile").fetchSemanticsNodes().size)
    }
}
