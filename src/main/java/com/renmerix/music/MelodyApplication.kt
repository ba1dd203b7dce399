/*
 * Sets up process-wide state when the app process starts. In order, it stores itself in a static
 * instance, registers the playback notification channel, initializes the download manager with
 * this context and installs a global Coil image loader. Because instance is lateinit, reading it
 * before onCreate has run throws an exception. The channel id constant is public, so the code that
 * posts playback notifications can target the same channel.
 */
package com.renmerix.music

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.renmerix.music.data.download.MelodyDownloadManager
import java.util.concurrent.TimeUnit
import kotlin.io.resolve
import okhttp3.OkHttpClient

class MelodyApplication : Application() {
    companion object {
        const val PLAYBACK_CHANNEL_ID = "melody_playback_channel"
        lateinit var instance: MelodyApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup, so code running in the later steps can already read the
        // instance.
        instance = this
        createNotificationChannel()
        MelodyDownloadManager.init(this)

        // ── Coil Global Image Loader Configuration ─────────────────────
        setupCoilImageLoader()
    }

    /**
     * Any exception thrown while building or installing the loader is caught and printed, so a
     * failure here does not abort app start.
     */
    private fun setupCoilImageLoader() {
        try {
            Coil.setImageLoader(
                ImageLoader.Builder(this)
                    .memoryCache {
                        MemoryCache.Builder(this)
                            .maxSizePercent(0.25) // Allocate 25% of available RAM for images
                            .build()
                    }
                    .diskCache {
                        DiskCache.Builder()
                            .directory(cacheDir.resolve("image_cache"))
                            .maxSizeBytes(100L * 1024 * 1024) // 100MB on-disk image cache
                            .build()
                    }
                    .okHttpClient {
                        // Image requests get their own client, which allows 20 seconds each for
                        // connecting and for reading.
                        OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build()
                    }
                    .crossfade(true) // Crossfade images in when they load
                    .respectCacheHeaders(false) // Cache images regardless of server cache headers
                    .build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip registration
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                PLAYBACK_CHANNEL_ID,
                "Melody Playback",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Lock screen & notification media controls for Melody"
                // Public visibility shows the full notification content on a locked screen.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(false)
                enableLights(false)
                enableVibration(false)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Registering a channel whose id already exists does not create a duplicate, so
            // repeating this on every start is harmless.
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
