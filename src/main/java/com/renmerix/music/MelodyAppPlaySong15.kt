/*
 * Forwards a song and its surrounding queue to the player manager to start playback.
 */
package com.renmerix.music

import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppPlaySong15 {
    operator fun invoke(song: Song, queue: List<Song>) {
        MelodyPlayerManager.playSong(song, queue)
    }
}
