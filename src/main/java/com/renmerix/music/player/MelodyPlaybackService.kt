/*
 * The Media3 session service: it wraps MelodyPlayerManager's player in a MediaSession, so
 * MainActivity's MediaController, the lock screen and the media notification (posted on
 * MelodyApplication.PLAYBACK_CHANNEL_ID) all drive the one player the app uses.
 */
package com.renmerix.music.player

import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.renmerix.music.MelodyApplication

class MelodyPlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(MelodyApplication.PLAYBACK_CHANNEL_ID)
                .build()
        )
        mediaSession = MediaSession.Builder(this, MelodyPlayerManager.player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }
}
