/*
 * Starts playback of the chosen song within the given queue through the player manager.
 */
package com.renmerix.music

import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppPlaySong13 {
    operator fun invoke(song: Song, queue: List<Song>) {
        MelodyPlayerManager.playSong(song, queue)
    }
}
