/*
 * Checks the wiring between the activity and MelodyPlaybackService. It confirms that notification
 * permission is requested at launch and that the activity's controller connects to the service's
 * single session, which wraps MelodyPlayerManager's player. It also checks that playing a song
 * posts a media notification on the playback channel.
 */
package com.renmerix.music

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.renmerix.music.player.MelodyPlaybackService
import com.renmerix.music.player.MelodyPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ServiceTest : AppTest() {
    @Test
    fun controllerConnectsAndTheMediaNotificationUsesThePlaybackChannel() {
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(compose.activity).lastRequestedPermission?.requestedPermissions?.single())
        // The service is the one StandIn built and bound, because Robolectric does not start it
        // from bindService.
        val service = standIn.service!!.get()
        compose.waitFor { service.sessions.single().connectedControllers.any { it.packageName == compose.activity.packageName } }
        assertTrue(service.sessions.single().player === MelodyPlayerManager.player)

        compose.scrollToText("Starboy")
        compose.tap("Starboy")
        compose.waitFor { MelodyPlayerManager.isPlaying.value }
        val notifications = compose.activity.getSystemService(NotificationManager::class.java)!!
        // The notification may be posted through NotificationManager or only attached to the
        // foreground service, so both places are read.
        fun posted() = shadowOf(notifications).allNotifications.firstOrNull() ?: shadowOf(service).lastForegroundNotification
        compose.waitFor { posted()?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Starboy" }
        val posted = posted()!!
        assertEquals(MelodyApplication.PLAYBACK_CHANNEL_ID, posted.channelId)
        assertTrue(notifications.getNotificationChannel(MelodyApplication.PLAYBACK_CHANNEL_ID) != null)
    }
}
