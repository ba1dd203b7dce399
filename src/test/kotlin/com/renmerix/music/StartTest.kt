/*
 * Checks that the home screen greets with text starting "Good " and can scroll to "Blinding
 * Lights", then reads back the song list the app saved under "songs_json" in its
 * "melody_catalog_cache" preferences.
 */
package com.renmerix.music

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun homeGreetsAndListsEveryPageOfTheStandInsSongs() {
        compose.waitForText("Good ", substring = true)
        compose.scrollToText("Blinding Lights")
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("melody_catalog_cache", Context.MODE_PRIVATE)
        compose.waitFor { prefs.getString("songs_json", null) != null }
        val saved = JsonParser.parseString(prefs.getString("songs_json", null)).asJsonArray
        assertEquals(129, saved.size())
        // Matching this count with the size above means no song id is repeated, so no entry was
        // saved twice.
        assertEquals(129, saved.map { it.asJsonObject["id"].asLong }.toSet().size)
    }
}
