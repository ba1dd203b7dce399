/*
 * Presses the widget's play/pause button twice, first before any song has played and then after
 * one has started, and checks the launched activity, the player state and the icon right after
 * each press, with no waiting.
 */
package com.renmerix.music

import android.app.Application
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

/** The widget with no activity on screen: it opens the app, or drives the player itself. */
@RunWith(AndroidJUnit4::class)
class WidgetOnItsOwnTest {
    @get:Rule
    val standIn = StandIn()

    @Test
    fun playPauseOpensTheAppWithNoSongAndShowsTheToggledStateAtOnce() {
        val widget = PlacedWidget()
        val app = ApplicationProvider.getApplicationContext<Application>()

        widget.press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        // With no song loaded, the press must start MainActivity. Robolectric's record of the
        // activities the application started shows this.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        playUntilStarted(Song(2, "Starboy", "The Weeknd", null, "English", 230, null, null))
        widget.press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        // This assertion and the next run right after the press, with no polling, so the pause and
        // the play icon must be in place by the time press returns.
        assertEquals(false, MelodyPlayerManager.isPlaying.value)
        assertEquals(R.drawable.ic_widget_play, widget.playIcon())
    }
}
