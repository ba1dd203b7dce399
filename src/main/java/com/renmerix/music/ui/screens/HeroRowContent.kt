/*
 * Emits one lazy item per hero playlist, keyed by playlist id, and works out each card's theme,
 * song count, playing flag and play action. A card shows as playing only while the player is
 * playing a song found in that playlist's tracks. In that case its play button toggles the player.
 * Otherwise it starts the first track with the whole list as the queue, or opens the playlist if
 * there are no tracks.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.player.MelodyPlayerManager

internal fun LazyListScope.HeroRowContent(
    heroPlaylists: List<Playlist>,
    playlistTracksMap: Map<Long, List<Song>>,
    onPlaylistClick: (Playlist) -> Unit,
    isPlaying: State<Boolean>,
    currentSong: State<Song?>,
    onSongClick: (Song, List<Song>) -> Unit,
) {
    itemsIndexed(
        heroPlaylists,
        key = PlaylistHeroKey,
    ) { i, playlist ->
        val theme = HERO_THEMES[i % HERO_THEMES.size]
        // A playlist absent from the map gets no tracks, so it never shows as playing and its play
        // button opens the playlist.
        val tracks = playlistTracksMap[playlist.id] ?: emptyList()
        
        val playing = isPlaying.value
        val song = currentSong.value
        
        // The card counts as playing when the current song belongs to this playlist
        val isThisPlaying = playing && song != null && tracks.any { it.id == song.id }
        
        // The playlist's own totalSongs wins; when it is null with 12 tracks loaded, the card
        // shows 12.
        val count = playlist.totalSongs ?: tracks.size
        val onCardClick = remember(onPlaylistClick, playlist) {
            { onPlaylistClick(playlist) }
        }
        
        EditorialHeroCard(
            playlist,
            count,
            theme,
            isThisPlaying,
            onCardClick,
            {
                if (isThisPlaying) {
                    MelodyPlayerManager.togglePlay()
                } else {
                    if (tracks.isNotEmpty()) {
                        onSongClick(tracks.first(), tracks)
                    } else {
                        onPlaylistClick(playlist)
                    }
                }
            }
        )
    }
}
