package com.renmerix.music

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * A speaker for the test JVM: Robolectric's AudioTrack reports audio played as soon as it is
 * written, so a song would end at once. This one plays written audio in real time while the track
 * is playing (registered in robolectric.properties).
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    private var runningSince = 0L

    private fun headFrames(): Long {
        val written = super.getPlaybackHeadPosition().toLong()
        if (runningSince != 0L) {
            val now = System.nanoTime()
            playedFrames += (now - runningSince) * track.sampleRate / 1_000_000_000L
            runningSince = now
        }
        if (playedFrames > written) playedFrames = written
        return playedFrames
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = headFrames().toInt()

    @Implementation
    override fun play() {
        super.play()
        if (runningSince == 0L) runningSince = System.nanoTime()
    }

    @Implementation
    protected fun native_pause() {
        headFrames()
        runningSince = 0L
    }

    @Implementation
    protected fun native_stop() = native_pause()

    @Implementation
    override fun flush() {
        super.flush()
        playedFrames = 0L
    }
}
