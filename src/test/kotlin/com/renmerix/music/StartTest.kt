package com.renmerix.music

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule(order = 0)
    val standIn = StandIn()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeGreetsAndListsEveryPageOfTheStandInsSongs() {
        compose.waitForText("Good ", substring = true)
        compose.scrollToText("Blinding Lights")
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("melody_catalog_cache", Context.MODE_PRIVATE)
        compose.waitFor { prefs.getString("songs_json", null) != null }
        val saved = JsonParser.parseString(prefs.getString("songs_json", null)).asJsonArray
        assertEquals(129, saved.size())
        assertEquals(129, saved.map { it.asJsonObject["id"].asLong }.toSet().size)
    }
}
