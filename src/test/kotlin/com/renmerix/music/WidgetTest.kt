package com.renmerix.music

import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.widget.MelodyAppWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test

class WidgetTest : AppTest() {
    @Test
    fun widgetFollowsThePlayerAndItsButtonsDriveIt() {
        // Checks the app on screen and the widget against each other: a song started from the list
        // must show in the widget's title and icon, and the widget's play/pause, next and previous
        // buttons must change the player.
        val widget = PlacedWidget()

        // Before anything plays, the widget shows the app name as its title.
        compose.waitFor { widget.title() == "Melody Music" }
        compose.scrollToText("Starboy")
        compose.tap("Starboy")
        compose.waitFor { MelodyPlayerManager.isPlaying.value && widget.title() == "Starboy" }
        compose.waitFor { widget.playIcon() == R.drawable.ic_widget_pause }

        widget.press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        compose.waitFor { !MelodyPlayerManager.isPlaying.value && widget.playIcon() == R.drawable.ic_widget_play }
        // Resumes play before skipping, so the check below expects playback to run on the next
        // song, "Save Your Tears" after "Starboy".
        widget.press(MelodyAppWidgetProvider.ACTION_PLAY_PAUSE)
        widget.press(MelodyAppWidgetProvider.ACTION_NEXT)
        compose.waitFor { MelodyPlayerManager.isPlaying.value && widget.title() == "Save Your Tears" }
        widget.press(MelodyAppWidgetProvider.ACTION_PREV)
        // Checks both the widget and the player, so the previous button must move the player back
        // and not only change the widget text.
        compose.waitFor { widget.title() == "Starboy" && MelodyPlayerManager.currentSong.value?.title == "Starboy" }
    }
}
