/*
 * Keeps a home-screen player widget in step with MelodyPlayerManager and turns its button taps
 * into player commands. Every refresh goes through updateAllWidgets. It builds a fresh RemoteViews
 * per widget with buildBaseRemoteViews and pushes it at once, then loads the cover on a shared IO
 * scope and pushes a second full set that carries the bitmap. Button taps arrive as broadcasts to
 * this same provider. onReceive forwards them to the player and re-renders from its currentSong
 * and isPlaying values.
 */
package com.renmerix.music.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.RemoteViews
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.renmerix.music.MainActivity
import com.renmerix.music.R
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MelodyAppWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * These strings are matched in onReceive, and the broadcast PendingIntents name this class
         * explicitly, so taps are delivered only to this provider.
         */
        const val ACTION_PLAY_PAUSE = "com.renmerix.music.ACTION_WIDGET_PLAY_PAUSE"
        const val ACTION_PREV = "com.renmerix.music.ACTION_WIDGET_PREV"
        const val ACTION_NEXT = "com.renmerix.music.ACTION_WIDGET_NEXT"

        // Shared IO scope for cover loading; a failed job does not cancel the others
        private val widgetScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        private var coverJob: Job? = null

        /**
         * Each updateAppWidget replaces the whole widget, so every call sets text, the play icon
         * and all four click targets from scratch. When a song is present the cover is left unset,
         * and callers add the bitmap afterwards.
         */
        fun buildBaseRemoteViews(
            context: Context,
            currentSong: Song?,
            isPlaying: Boolean
        ): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_melody_player)

            if (currentSong != null) {
                views.setTextViewText(R.id.widget_title, currentSong.title)
                views.setTextViewText(R.id.widget_artist, currentSong.artist)
            } else {
                // Without a song the widget shows placeholder text and the logo. A tap on the root
                // still opens MainActivity.
                views.setTextViewText(R.id.widget_title, "Melody Music")
                views.setTextViewText(R.id.widget_artist, "Tap to open player")
                views.setImageViewResource(R.id.widget_cover, R.drawable.ic_melody_logo)
            }

            val playResId = if (isPlaying) R.drawable.ic_widget_pause else R.drawable.ic_widget_play
            views.setImageViewResource(R.id.widget_btn_play, playResId)

            val mainIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Request codes 0 to 3 keep each PendingIntent distinct. FLAG_UPDATE_CURRENT lets a
            // rebuild reuse the same one, and FLAG_IMMUTABLE stops the host from altering its
            // intent.
            val pendingMain = PendingIntent.getActivity(
                context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_root, pendingMain)

            val playPauseIntent = Intent(context, MelodyAppWidgetProvider::class.java).apply {
                action = ACTION_PLAY_PAUSE
            }
            val playPausePendingIntent = PendingIntent.getBroadcast(
                context, 1, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_btn_play, playPausePendingIntent)

            val prevIntent = Intent(context, MelodyAppWidgetProvider::class.java).apply {
                action = ACTION_PREV
            }
            val prevPendingIntent = PendingIntent.getBroadcast(
                context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_btn_prev, prevPendingIntent)

            val nextIntent = Intent(context, MelodyAppWidgetProvider::class.java).apply {
                action = ACTION_NEXT
            }
            val nextPendingIntent = PendingIntent.getBroadcast(
                context, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_btn_next, nextPendingIntent)

            return views
        }

        /**
         * Renders every placed instance of this widget with the given song and state. The caller's
         * context may be short-lived, so the cover phase uses the application context.
         */
        fun updateAllWidgets(context: Context, song: Song?, isPlaying: Boolean) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, MelodyAppWidgetProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

            // With no widgets placed, nothing is built and no cover load is started.
            if (appWidgetIds.isEmpty()) return

            // A cover load from an earlier call is cancelled first, so it can't redraw an older
            // song over this one (or over the placeholder when there is no song).
            coverJob?.cancel()

            // Phase 1: Metin ve buton geçişini foto ile beklemeden direkt uygula (Instant)
            appWidgetIds.forEach { id ->
                val views = buildBaseRemoteViews(context, song, isPlaying)
                appWidgetManager.updateAppWidget(id, views)
            }

            // Phase 2: Kapak fotoğrafını hardware bitmap olmadan arka planda yukle
            if (song != null) {
                val appContext = context.applicationContext
                // Every call with a song starts a new cover job on widgetScope.
                coverJob = widgetScope.launch {
                    try {
                        // Widget icin allowHardware=false HARDWARE bitmaps sorunlarını önler
                        val request = ImageRequest.Builder(appContext)
                            .data(song.getFullCoverUrl())
                            .allowHardware(false)
                            .size(192, 192)
                            .build()

                        // execute suspends until loading ends. Any result other than SuccessResult
                        // leaves the text-only views in place.
                        val result = Coil.imageLoader(appContext).execute(request)
                        if (result is SuccessResult) {
                            // Only a BitmapDrawable yields a bitmap here. Other drawable types
                            // skip the cover update. The 192 by 192 size keeps the bitmap sent to
                            // the host small.
                            val bitmap = (result.drawable as? BitmapDrawable)?.bitmap
                            if (bitmap != null) {
                                appWidgetIds.forEach { id ->
                                    val views = buildBaseRemoteViews(appContext, song, MelodyPlayerManager.isPlaying.value)
                                    views.setImageViewBitmap(R.id.widget_cover, bitmap)
                                    appWidgetManager.updateAppWidget(id, views)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Cover loading failed; the widget keeps its text-only state
                    }
                }
            }
        }
    }

    /**
     * The given ids are ignored. updateAllWidgets looks up all ids for this component itself, so
     * every instance is refreshed from the player's current state.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val song = MelodyPlayerManager.currentSong.value
        val isPlaying = MelodyPlayerManager.isPlaying.value
        updateAllWidgets(context, song, isPlaying)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches the standard widget broadcasts, such as update, to onUpdate.
        // The custom actions below fall through to the when.
        super.onReceive(context, intent)
        // Captured before any command runs, this value only guards whether a command is sent at
        // all.
        val currentSong = MelodyPlayerManager.currentSong.value

        when (intent.action) {
            ACTION_PLAY_PAUSE -> {
                // With no current song, play/pause opens the app instead of sending a command.
                if (currentSong != null) {
                    MelodyPlayerManager.togglePlay()
                    // togglePlay reports the new state at once, so the widget shows it right away
                    updateAllWidgets(context, currentSong, MelodyPlayerManager.isPlaying.value)
                } else {
                    // Şarkı yoksa main activity ac
                    val mainIntent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    // NEW_TASK is needed because the receiver's context is not an Activity.
                    context.startActivity(mainIntent)
                }
            }
            ACTION_PREV -> {
                // Prev and next do nothing when there is no song.
                if (currentSong != null) {
                    MelodyPlayerManager.prev()
                    // Song and state are read after prev(), so the widget shows whatever the
                    // manager holds at that moment. For example, if prev() has already moved to
                    // the prior track, that track's title is drawn.
                    updateAllWidgets(context, MelodyPlayerManager.currentSong.value, MelodyPlayerManager.isPlaying.value)
                }
            }
            ACTION_NEXT -> {
                if (currentSong != null) {
                    MelodyPlayerManager.next()
                    // The same pattern applies after next(): the state is re-read once the call
                    // returns and then rendered, with the cover loading afterwards.
                    updateAllWidgets(context, MelodyPlayerManager.currentSong.value, MelodyPlayerManager.isPlaying.value)
                }
            }
        }
    }
}
