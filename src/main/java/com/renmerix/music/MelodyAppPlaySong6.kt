/*
 * Delegates a play request with its queue directly to the shared player manager singleton.
 */
package com.renmerix.music

import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal object MelodyAppPlaySong6 {
    operator fun invoke(song: Song, queue: List<Song>) {
        MelodyPlayerManager.playSong(song, queue)
    }
}
