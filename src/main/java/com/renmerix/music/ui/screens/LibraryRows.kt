/*
 * The rows the My Music tab and its playlist, liked and downloads views are drawn from, and the
 * playlist page's song loading, which the screen and RemoveSongFromPlaylistAction share.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.Playlist
import com.renmerix.music.data.model.Song
import com.renmerix.music.ui.theme.MelodyCard
import com.renmerix.music.ui.theme.MelodyGlassBorder
import com.renmerix.music.ui.theme.MelodyPrimary
import com.renmerix.music.ui.theme.MelodyPrimaryLight
import com.renmerix.music.ui.theme.MelodyTextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads a playlist's songs from the API and merges them with the local matches: API songs first,
 * in API order, then the local matches the API did not return. Example: API [A, B] with fallback
 * [B, C] gives [A, B, C]. If both are empty, the shown list is emptied only when the API answered.
 */
internal fun loadSongs(
    coroutineScope: CoroutineScope,
    playlist: Playlist,
    fallbackSongs: List<Song>,
    songs: MutableState<List<Song>>,
    isLoading: MutableState<Boolean>,
) {
    // Runs in the caller's scope, so cancelling that scope ends the load part way.
    coroutineScope.launch {
        // The spinner shows only on a first load. A reload over an already shown list runs without
        // it.
        if (songs.value.isEmpty()) isLoading.value = true
        try {
            // Suspends until the server answers. Any exception thrown here goes to the catch
            // below.
            val resp = ApiClient.apiService.getPlaylistSongs(playlist.id)
            // A linked map keeps insertion order and one entry per song id.
            val merged = linkedMapOf<Long, Song>()
            // API songs are taken only when the response reports success and holds songs.
            // Otherwise the merge is built from the fallback alone.
            if (resp.success && resp.songs.isNotEmpty()) resp.songs.forEach { merged[it.id] = it }
            // For an id present in both lists, the API copy is kept and the local one is skipped.
            fallbackSongs.forEach { if (!merged.containsKey(it.id)) merged[it.id] = it }
            // Example: the API reports failure and the fallback is empty, so nothing is assigned
            // and the shown list stays. If the API succeeds with no songs and the fallback is
            // empty, the list is set to empty.
            if (merged.isNotEmpty() || resp.success) songs.value = merged.values.toList()
        } catch (e: Exception) {
            // On failure the local match is used only if nothing is shown yet, and finally
            // always clears the spinner.
            if (songs.value.isEmpty() && fallbackSongs.isNotEmpty()) songs.value = fallbackSongs
        } finally {
            // Also runs when the coroutine is cancelled, so a cancelled load leaves no spinner
            // behind.
            isLoading.value = false
        }
    }
}

/** Takes song out of the playlist on the server, then reloads the playlist's songs. */
internal suspend fun removeSongFromCustomPlaylist(
    playlist: Playlist,
    song: Song,
    coroutineScope: CoroutineScope,
    fallbackSongs: List<Song>,
    songs: MutableState<List<Song>>,
    isLoading: MutableState<Boolean>,
) = RemoveSongFromPlaylistAction(playlist, song, coroutineScope, fallbackSongs, songs, isLoading).invoke()

/**
 * A playlist row with a cover, name and song count, plus a play or pause button when onPlayClick
 * is given.
 */
@Composable
internal fun PlaylistCard(
    playlist: Playlist,
    onClick: () -> Unit,
    isPlaying: Boolean = false,
    onPlayClick: (() -> Unit)? = null,
) {
    // Clip comes before clickable so the ripple gets rounded corners. The outer padding keeps a
    // margin around the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = playlist.coverUrl,
            contentDescription = playlist.name,
            modifier = Modifier.size(54.dp).clip(RoundedCornerShape(14.dp)).background(MelodyCard),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(playlist.name, color = if (isPlaying) MelodyPrimaryLight else Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null total shows as "0 songs".
            Text("${playlist.totalSongs ?: 0} songs", color = MelodyTextSecondary, fontSize = 12.sp)
        }
        // With no play callback the row has no button. isPlaying switches the icon, its
        // description and its tint together.
        if (onPlayClick != null) {
            IconButton(onClick = onPlayClick) {
                Icon(
                    if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying) "Pause ${playlist.name}" else "Play ${playlist.name}",
                    tint = if (isPlaying) MelodyPrimary else Color.White
                )
            }
        }
    }
}

/**
 * The whole row is clickable, and no delete button is shown because onDelete is not passed.
 */
@Composable
internal fun SongCard(song: Song, isPlaying: Boolean, onClick: () -> Unit) {
    PlaylistSongRow(song = song, modifier = Modifier.clickable(onClick = onClick), isPlaying = isPlaying)
}

/**
 * The caller's modifier comes first, so a size it sets applies before the clip, background and
 * border.
 */
@Composable
internal fun PlaylistCover(song: Song, modifier: Modifier = Modifier) {
    AsyncImage(
        model = song.getFullCoverUrl(),
        contentDescription = song.title,
        modifier = modifier.clip(RoundedCornerShape(16.dp)).background(MelodyCard).border(0.75.dp, MelodyGlassBorder, RoundedCornerShape(16.dp)),
        contentScale = ContentScale.Crop
    )
}

/** A song row; with onDelete it gets a remove button, and isPlaying marks the playing song. */
@Composable
internal fun PlaylistSongRow(
    song: Song,
    modifier: Modifier = Modifier,
    onDelete: (() -> Unit)? = null,
    isPlaying: Boolean = false,
) {
    // The caller's modifier is inserted after the clip, so a clickable passed in gets a rounded
    // ripple and sits inside the outer padding while covering the inner padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(14.dp))
            .then(modifier)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = song.getFullCoverUrl(),
            contentDescription = song.title,
            modifier = Modifier.size(46.dp).clip(RoundedCornerShape(12.dp)).background(MelodyCard),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(song.title, color = if (isPlaying) MelodyPrimaryLight else Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${song.artist} · ${song.getFormattedDuration()}", color = MelodyTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // When both are set, the playing indicator appears just before the remove button.
        if (isPlaying) {
            Icon(Icons.Default.GraphicEq, contentDescription = "Playing", tint = MelodyPrimary, modifier = Modifier.size(20.dp))
        }
        if (onDelete != null) {
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Remove ${song.title}", tint = MelodyTextSecondary)
            }
        }
    }
}
