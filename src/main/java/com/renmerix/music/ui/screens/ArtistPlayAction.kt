/*
 * Play button handler for an artist: toggles play and pause when this artist is already playing,
 * otherwise starts from its first song.
 */
package com.renmerix.music.ui.screens

import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

class ArtistPlayAction(
    private val isCurrentArtistPlaying: Boolean, private val artistSongs: List<Song>, private val onSongClick: (Song, List<Song>) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The whole list goes along with its first song, and with no songs nothing happens.
        if (isCurrentArtistPlaying) MelodyPlayerManager.togglePlay() else { if (artistSongs.isNotEmpty()) onSongClick(artistSongs.first(), artistSongs) }
    }
}
