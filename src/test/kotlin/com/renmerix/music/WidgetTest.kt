package com.renmerix.music

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.widget.MelodyAppWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WidgetTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    private fun press(action: String) {
        app.sendBroadcast(Intent(action).setClass(app, MelodyAppWidgetProvider::class.java))
        compose.waitForIdle()
    }

    @Test
    fun widgetFollowsThePlayerAndItsButtonsDriveIt() {
        val id = widgets.createWidget(MelodyAppWidgetProvider::class.java, R.layout.widget_melody_player)
        val view = { widgets.getViewFor(id) }
        fun title() = view().findViewById<TextView>(R.id.widget_title)!!.text.toString()
        fun playIcon() = shadowOf(view().findViewById<ImageView>(R.id.widget_btn_play)!!.drawable).createdFromResId

        compose.waitFor { title() == "Melody Music" }
        compose.scrollToText("Starboy")
        compose.tap("Starboy")
        compose.waitFor { MelodyPlayerManager.isPlaying.value && title() == "Starboy" }
        compose.waitFor { playIcon() == R.drawable.ic_widget_pause }

        press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        compose.waitFor { !MelodyPlayerManager.isPlaying.value && playIcon() == R.drawable.ic_widget_play }
        press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        press(MelodyAppWidgetProvider.ACTION_NEXT)
        compose.waitFor { MelodyPlayerManager.isPlaying.value && title() == "Save Your Tears" }
        press(MelodyAppWidgetProvider.ACTION_PREV)
        compose.waitFor { title() == "Starboy" && MelodyPlayerManager.currentSong.value?.title == "Starboy" }
    }
}
