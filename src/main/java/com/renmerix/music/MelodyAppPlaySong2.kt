/*
 * Invokable singleton that hands the song and queue to the player manager for playback.
 */
package com.renmerix.music

import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppPlaySong2 {
    operator fun invoke(song: Song, queue: List<Song>) {
        MelodyPlayerManager.playSong(song, queue)
    }
}
