/*
 * Each instance places its own widget with the provider's layout. Reads inflate the widget's
 * current views, and presses send an action broadcast to the provider and then drain the main
 * looper, so the provider's update is applied before the next read.
 */
package com.renmerix.music

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renmerix.music.widget.MelodyAppWidgetProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A Melody widget placed on the home screen (Robolectric's AppWidgetManager), read and pressed. */
class PlacedWidget {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val id = widgets.createWidget(MelodyAppWidgetProvider::class.java, R.layout.widget_melody_player)

    fun title() = widgets.getViewFor(id).findViewById<TextView>(R.id.widget_title)!!.text.toString()

    fun playIcon() = shadowOf(widgets.getViewFor(id).findViewById<ImageView>(R.id.widget_btn_play)!!.drawable).createdFromResId

    fun press(action: String) {
        // setClass makes the intent explicit, so it goes to MelodyAppWidgetProvider directly.
        app.sendBroadcast(Intent(action).setClass(app, MelodyAppWidgetProvider::class.java))
        ShadowLooper.idleMainLooper()
    }
}
