/*
 * Starts playing the given song, passing the whole queue so playback can continue past it.
 */
package com.renmerix.music

import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppPlaySong4 {
    operator fun invoke(song: Song, queue: List<Song>) {
        MelodyPlayerManager.playSong(song, queue)
    }
}
