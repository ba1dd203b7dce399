/*
 * Fetches lyrics for a song by passing its title, artist and duration to the API client's
 * resilient lookup.
 */
package com.renmerix.music.ui.components

import com.renmerix.music.data.api.ApiClient
import com.renmerix.music.data.model.LyricsResponse
import com.renmerix.music.data.model.Song

/**
 * Get lyrics for a song using the resilient lyrics lookup
 */
internal suspend fun fetchLyrics(song: Song): LyricsResponse? {
    return ApiClient.getLyricsResilient(song.title, song.artist, song.durationSeconds)
}
