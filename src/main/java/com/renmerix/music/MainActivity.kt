/*
 * Builds the app's single Compose screen after setting up shared singletons, and holds a
 * media-session controller only while the activity is visible. onCreate sets up the API client,
 * downloads, favourites and launch ads, then sets the content. onStart asynchronously connects a
 * MediaController to the playback service, and onStop or onDestroy releases it. Hardware media
 * keys go straight to MelodyPlayerManager, not through the controller.
 */
package com.renmerix.music

import android.content.ComponentName
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.core.view.WindowCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.renmerix.music.ads.MelodyLaunchAdManager
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.download.MelodyDownloadManager
import com.renmerix.music.player.MelodyPlaybackService
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.ui.theme.MelodyColorScheme as melodyColorScheme

class MainActivity : ComponentActivity() {
    /**
     * This is the pending controller connection. It is non-null only from onStart until onStop or
     * onDestroy releases it.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, so the Compose UI must handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ApiClient.init(applicationContext)
        MelodyDownloadManager.init(applicationContext)
        MelodyPlayerManager.refreshFavourites()
        MelodyLaunchAdManager.init(applicationContext)
        MelodyLaunchAdManager.showLaunchAdIfFirstOpen(this)

        setContent {
            MaterialTheme(colorScheme = melodyColorScheme) {
                MelodyApp()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            val sessionToken = SessionToken(
                this,
                ComponentName(this, MelodyPlaybackService::class.java)
            )
            val future = MediaController.Builder(this, sessionToken).buildAsync()
            future.addListener({
                try {
                    // get() runs once the build finishes, and any connection failure is swallowed
                    // here. The controller is not kept apart from the future.
                    future.get()
                } catch (e: Exception) {}
            }, MoreExecutors.directExecutor())
            controllerFuture = future
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        // Releasing the future disconnects the controller, or cancels the build if it is still
        // pending. Nulling it turns a later release in onDestroy into a no-op.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        super.onStop()
    }

    @Suppress("RestrictedApi")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                // Both Play and Pause map onto togglePlay, so the state is checked first. A Play
                // while already playing is consumed and does nothing.
                if (!MelodyPlayerManager.isPlaying.value) {
                    MelodyPlayerManager.togglePlay()
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (MelodyPlayerManager.isPlaying.value) {
                    MelodyPlayerManager.togglePlay()
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                MelodyPlayerManager.next()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                MelodyPlayerManager.prev()
                return true
            }
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                MelodyPlayerManager.togglePlay()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                val currentPos = MelodyPlayerManager.progressMs.value
                // Example: at 4,000 ms the seek goes to 0 rather than -6,000.
                MelodyPlayerManager.seekTo((currentPos - 10_000).coerceAtLeast(0))
                return true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                val currentPos = MelodyPlayerManager.progressMs.value
                val duration = MelodyPlayerManager.durationMs.value
                // Example: at 175,000 ms of a 180,000 ms track, the seek stops at 180,000.
                MelodyPlayerManager.seekTo((currentPos + 10_000).coerceAtMost(duration))
                return true
            }
        }
        // Any key not handled above gets the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        super.onDestroy()
    }
}
