package com.renmerix.music

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (mvn -B test -Dtest=MelodyLauncher): runs MelodyApplication and
 * MainActivity under Robolectric against the Melody Cloud stand-in, prints what the Home tab shows
 * and saves a picture of it as target/melody-home.png. Not a test: its name keeps it out of the
 * test run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MelodyLauncher {
    @get:Rule(order = 0)
    val standIn = StandIn()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("Melody Cloud stand-in: ${StandIn.server.baseUrl}")
        compose.waitForText("Curated & trending")
        val catalog = compose.activity.getSharedPreferences("melody_catalog_cache", 0)
        compose.waitFor { catalog.getString("songs_json", null) != null }
        println("Catalog: ${com.google.gson.JsonParser.parseString(catalog.getString("songs_json", null)).asJsonArray.size()} songs from the stand-in")
        val texts = compose.screenTexts()
        println("Home shows:\n" + texts.distinct().joinToString("\n") { "  $it" })
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/melody-home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/melody-home.png")
    }
}
