package com.renmerix.music

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.MediaFormat
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renmerix.melodycloud.MelodyCloudStub
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager
import com.renmerix.music.player.MelodyPlaybackService
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The host the app runs on here: the Melody Cloud stand-in started once per test JVM, with
 * ApiClient pointed at it through the melody.api.url setting, the raw-audio decoder that a
 * device has and Robolectric's codec list lacks, and the binding of MelodyPlaybackService, which
 * Android makes on bindService and Robolectric leaves to the test. (RealTimeAudioTrack is the
 * speaker.)
 */
class StandIn(private val serverUpAtStart: Boolean = true) : ExternalResource() {
    override fun before() {
        if (!serverUpAtStart) server.stop() else server.port
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = ComponentName(app, MelodyPlaybackService::class.java)
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
        service = Robolectric.buildService(MelodyPlaybackService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service!!.get().onBind(intent))
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.raw.decoder")
                .setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat().apply {
                            setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_RAW)
                            setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
                        })
                        .build()
                )
                .build()
        )
    }

    var service: ServiceController<MelodyPlaybackService>? = null
        private set

    override fun after() {
        service?.destroy()
    }

    companion object {
        val server: MelodyCloudStub by lazy {
            MelodyCloudStub().start().also { System.setProperty("melody.api.url", it.baseUrl) }
        }

        /** The stand-in's own view of a device's data, as the app would fetch it. */
        fun get(path: String, deviceId: String = ApiClient.deviceId): JsonObject {
            val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
            connection.setRequestProperty("x-device-id", deviceId)
            return connection.inputStream.use { JsonParser.parseString(it.readBytes().decodeToString()).asJsonObject }
        }

        fun send(method: String, path: String, body: String? = null, deviceId: String = ApiClient.deviceId) {
            val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.setRequestProperty("x-device-id", deviceId)
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            check(connection.responseCode in 200..299) { "$method $path: ${connection.responseCode}" }
        }
    }
}

/** Lets time pass on the main looper (and so for the player's clock) in steps, until done. */
fun AndroidComposeTestRule<*, *>.waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms; screen: ${screenTexts()}" }
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(20)
        waitForIdle()
    }
}

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    waitFor(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

fun AndroidComposeTestRule<*, *>.waitForDescription(text: String, timeoutMs: Long = 15_000) =
    waitFor(timeoutMs) { onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }

/** Scrolls whichever list holds a node with this text until it is composed (it may load later). */
fun AndroidComposeTestRule<*, *>.scrollToText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    waitFor(timeoutMs) { reveal(hasText(text, substring = substring)) }

/** Brings a matching node into a list's view, trying every scrollable list on screen. */
fun AndroidComposeTestRule<*, *>.reveal(matcher: SemanticsMatcher): Boolean {
    val lists = onAllNodes(hasScrollToNodeAction())
    return (0 until lists.fetchSemanticsNodes().size).any { runCatching { lists[it].performScrollToNode(matcher) }.isSuccess }
}

/**
 * Taps the first clickable element showing this text or description (as its click action does);
 * last = true takes the last one, which is the one drawn on top (the mini player, a dialog).
 */
fun AndroidComposeTestRule<*, *>.tap(label: String, substring: Boolean = false, last: Boolean = false) {
    waitFor { onAllNodes(clickableWith(label, substring)).fetchSemanticsNodes().isNotEmpty() || reveal(clickableWith(label, substring)) }
    onAllNodes(clickableWith(label, substring)).let { if (last) it.onLast() else it.onFirst() }
        .performSemanticsAction(SemanticsActions.OnClick)
    waitForIdle()
}

private fun clickableWith(label: String, substring: Boolean) =
    hasClickAction() and (hasText(label, substring = substring) or hasContentDescription(label, substring = substring))

/** The app as its users run it: the stand-in, then MainActivity (with MelodyApplication). */
@RunWith(AndroidJUnit4::class)
abstract class AppTest(serverUpAtStart: Boolean = true) {
    @get:Rule(order = 0)
    val standIn = StandIn(serverUpAtStart)

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
}

/** Lets this much time pass on the main looper (and the player's clock). */
fun AndroidComposeTestRule<*, *>.idleFor(ms: Long) = repeat((ms / 100).toInt()) {
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
    waitForIdle()
}

/** Every text and description on screen, for a failure's message. */
fun AndroidComposeTestRule<*, *>.screenTexts(): List<String> =
    onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
    }.flatMap {
        it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } +
            it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

/** Opens the full player from the mini player (the clickable bar holding the song and Next). */
fun AndroidComposeTestRule<*, *>.openFullPlayer(title: String) {
    val bar = hasClickAction() and hasText(title) and hasAnyDescendant(hasContentDescription("Next"))
    waitFor { onAllNodes(bar).fetchSemanticsNodes().isNotEmpty() }
    onNode(bar).performSemanticsAction(SemanticsActions.OnClick)
    waitForText("Now Playing")
}

/** Plays a song through the player alone (as the widget or a media key would) until it sounds. */
fun playUntilStarted(song: Song) {
    MelodyPlayerManager.playSong(song, listOf(song))
    val end = System.currentTimeMillis() + 15_000
    while (!MelodyPlayerManager.isPlaying.value && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}
