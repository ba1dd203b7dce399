package com.renmerix.music

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.widget.MelodyAppWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The widget with no activity on screen: it opens the app, or drives the player itself. */
@RunWith(AndroidJUnit4::class)
class WidgetOnItsOwnTest {
    @get:Rule
    val standIn = StandIn()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    private fun press(action: String) {
        app.sendBroadcast(Intent(action).setClass(app, MelodyAppWidgetProvider::class.java))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun playPauseOpensTheAppWithNoSongAndShowsTheToggledStateAtOnce() {
        val id = widgets.createWidget(MelodyAppWidgetProvider::class.java, R.layout.widget_melody_player)
        fun playIcon() = shadowOf(widgets.getViewFor(id).findViewById<ImageView>(R.id.widget_btn_play)!!.drawable).createdFromResId

        press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        playUntilStarted(Song(2, "Starboy", "The Weeknd", null, "English", 230, null, null))
        press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        assertEquals(false, MelodyPlayerManager.isPlaying.value)
        assertEquals(R.drawable.ic_widget_play, playIcon())
    }
}
