/*
 * Declares the Retrofit endpoints that ApiClient builds for both hosts, covering songs, play
 * history, favourites, playlists, stream URLs, lyrics, key activation and device management. Paths
 * resolve against the base URL of whichever ApiClient service is used, and every call goes through
 * its shared client, which adds the device and token headers. Methods that return a model type
 * throw on a non-2xx status. Methods wrapped in Response hand back the status and body for the
 * caller to inspect.
 */
package com.renmerix.music.data.api

import com.renmerix.music.data.model.LyricsResponse
import com.renmerix.music.data.model.PlayUrlResponse
import com.renmerix.music.data.model.PlaylistSongsResponse
import com.renmerix.music.data.model.PlaylistsResponse
import com.renmerix.music.data.model.SongResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MelodyApiService {

    /**
     * Retrofit leaves out a null search or language parameter entirely. limit and offset are
     * always sent, and by default they ask for the first 100 songs.
     */
    @GET("api/songs")
    suspend fun getSongs(
        @Query("search")   search: String? = null,
        @Query("language") language: String? = null,
        @Query("limit")    limit: Int = 100,
        @Query("offset")   offset: Int = 0,
    ): SongResponse

    @GET("api/songs/{id}")
    suspend fun getSongDetails(@Path("id") id: Long): Response<Map<String,Any>>

    @GET("api/stream/{id}/prewarm")
    suspend fun prewarmStream(@Path("id") id: Long): Response<Map<String,Any>>

    @POST("api/songs/{id}/played")
    suspend fun recordPlayed(@Path("id") id: Long): Response<Unit>

    @GET("api/history")
    suspend fun getRecentlyPlayed(): SongResponse

    // ── Favourites ──
    @GET("api/favourites")
    suspend fun getFavourites(): SongResponse

    @POST("api/favourites/{id}")
    suspend fun addFavourite(@Path("id") id: Long): Response<Unit>

    @DELETE("api/favourites/{id}")
    suspend fun removeFavourite(@Path("id") id: Long): Response<Unit>

    // ── Playlists ──
    @GET("api/playlists")
    suspend fun getPlaylists(): PlaylistsResponse

    @GET("api/playlists/{id}")
    suspend fun getPlaylistSongs(@Path("id") id: Long): PlaylistSongsResponse

    @POST("api/playlists")
    suspend fun createPlaylist(@Body body: Map<String,String>): Response<Map<String,Any>>

    @DELETE("api/playlists/{id}")
    suspend fun deletePlaylist(@Path("id") playlistId: Long): Response<Unit>

    /**
     * Gson serializes the body map into a JSON object, so the caller's map keys become the field
     * names the server receives.
     */
    @POST("api/playlists/{id}/songs")
    suspend fun addSongToPlaylist(
        @Path("id") playlistId: Long,
        @Body body: Map<String,Long>
    ): Response<Unit>

    @DELETE("api/playlists/{id}/songs/{songId}")
    suspend fun removeSongFromPlaylist(
        @Path("id") playlistId: Long,
        @Path("songId") songId: Long
    ): Response<Unit>

    // ── Stream ──
    @GET("api/songs/{id}/play")
    suspend fun requestPlayUrl(@Path("id") id: Long): PlayUrlResponse

    // ── Lyrics ──
    @GET("api/lyrics")
    suspend fun getLyrics(
        @Query("title")    title: String?,
        @Query("artist")   artist: String?,
        @Query("duration") duration: Int? = null,
    ): LyricsResponse

    // ── Key activation ──
    @POST("activate")
    suspend fun activateKey(@Body body: Map<String,String>): Response<Map<String,Any>>

    @POST("api/checkout/free")
    suspend fun getFreeKey(@Body body: Map<String,String>): Response<Map<String,Any>>

    // ── Device management ──
    @GET("devices")
    suspend fun getDevices(): Response<Map<String,Any>>

    /**
     * Unlike the api/ endpoints, the activate and devices paths sit at the root of the chosen base
     * URL. Retrofit URL-encodes the deviceId path segment, so any device id string, not only this
     * device's own, can be passed.
     */
    @POST("devices/{deviceId}/logout")
    suspend fun logoutDevice(@Path("deviceId") deviceId: String): Response<Unit>
}
