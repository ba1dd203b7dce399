/*
 * Holds the single HTTP stack, the device identity and the login session, and picks between two
 * API hosts. init loads the persisted device id, token and profile from melody_prefs. saveSession
 * and clearSession then keep the fields, the observable flows and the stored copies in step. Every
 * request passes one OkHttp interceptor that reads the id and token at send time.
 * getSongsResilient moves baseUrl to whichever host last answered with success, and service
 * follows that choice.
 */
package com.renmerix.music.data.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.renmerix.music.data.model.AndroidUserProfile
import com.renmerix.music.data.model.LyricsResponse
import com.renmerix.music.data.model.SongResponse
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // The system property melody.api.url (e.g. http://127.0.0.1:8808/) points both hosts at a
    // Melody Cloud on this machine, such as the stand-in in stubs/server.
    val PRIMARY_BASE_URL  = System.getProperty("melody.api.url") ?: "https://api-primary.example/"
    val FALLBACK_BASE_URL = System.getProperty("melody.api.url") ?: "https://api-fallback.example/"


    /**
     * Volatile so that a host switch made in getSongsResilient is seen by service on any thread.
     * Any value other than FALLBACK_BASE_URL makes service pick the primary host.
     */
    @Volatile
    var baseUrl: String = PRIMARY_BASE_URL

    /**
     * Holds a random id until init swaps in the stored one. The form is "android-" plus the first
     * 12 UUID characters, e.g. android-3f2a9c1e-7b4d.
     */
    var deviceId: String = "android-${UUID.randomUUID().toString().take(12)}"

    // Activation state as StateFlow so the UI can observe it
    private val _isActivatedFlow = MutableStateFlow(false)
    val isActivatedFlow: StateFlow<Boolean> = _isActivatedFlow.asStateFlow()

    /**
     * Computed from deviceToken on each read, not from isActivatedFlow. A blank token counts as
     * not activated.
     */
    val isActivated: Boolean get() = !deviceToken.isNullOrBlank()

    /**
     * The interceptor reads this per request, so a new or cleared token applies to the next call
     * without rebuilding the client.
     */
    var deviceToken: String? = null
    var currentUser: AndroidUserProfile? = null

    // Current user as StateFlow so the profile UI can observe it
    private val _currentUserFlow = MutableStateFlow<AndroidUserProfile?>(null)
    val currentUserFlow: StateFlow<AndroidUserProfile?> = _currentUserFlow.asStateFlow()

    fun init(context: Context) {
        val prefs = context.getSharedPreferences("melody_prefs", Context.MODE_PRIVATE)
        val savedId = prefs.getString("device_id", null)
        deviceId = if (!savedId.isNullOrBlank()) {
            savedId
        } else {
            val newId = "android-${UUID.randomUUID().toString().take(12)}"
            prefs.edit().putString("device_id", newId).apply()
            newId
        }
        deviceToken = prefs.getString("device_token", null)
        _isActivatedFlow.value = !deviceToken.isNullOrBlank()

        // Restore saved user profile
        val savedProfile = prefs.getString("user_profile", null)
        // A profile that fails to parse is only logged, and currentUser and its flow stay
        // unchanged.
        if (!savedProfile.isNullOrBlank()) {
            try {
                val profile = Gson().fromJson(savedProfile, AndroidUserProfile::class.java)
                currentUser = profile
                _currentUserFlow.value = profile
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null user clears the in-memory user but leaves any profile already stored in preferences.
     * A blank token is stored but reported as not activated.
     */
    fun saveSession(context: Context, token: String, user: AndroidUserProfile?) {
        deviceToken = token
        currentUser = user
        _isActivatedFlow.value = token.isNotBlank()
        _currentUserFlow.value = user
        val prefs = context.getSharedPreferences("melody_prefs", Context.MODE_PRIVATE).edit()
            .putString("device_token", token)
        if (user != null) {
            prefs.putString("user_profile", Gson().toJson(user))
        }
        prefs.apply()
    }

    fun clearSession(context: Context) {
        deviceToken = null
        currentUser = null
        _isActivatedFlow.value = false
        _currentUserFlow.value = null
        context.getSharedPreferences("melody_prefs", Context.MODE_PRIVATE).edit()
            .remove("device_token")
            .remove("user_profile")
            .apply()
    }

    /**
     * Created lazily and shared by both Retrofit services, so both hosts get the same headers,
     * logging, retry setting and timeouts (20 s connect, 25 s read).
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val req = chain.request().newBuilder()
                    .addHeader("x-device-id", deviceId)
                    .also { b -> deviceToken?.let { b.addHeader("Authorization", "Bearer $it") } }
                    .build()
                chain.proceed(req)
            }
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
            .retryOnConnectionFailure(true)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(25L, TimeUnit.SECONDS)
            .build()
    }

    val primaryService: MelodyApiService by lazy {
        Retrofit.Builder().baseUrl(PRIMARY_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MelodyApiService::class.java)
    }

    val fallbackService: MelodyApiService by lazy {
        Retrofit.Builder().baseUrl(FALLBACK_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MelodyApiService::class.java)
    }

    /**
     * Resolved on every access, so a change to baseUrl applies to the next call. Each host's
     * service is built only once.
     */
    val service: MelodyApiService
        get() = if (baseUrl == FALLBACK_BASE_URL) fallbackService else primaryService

    /** Alias for [service] */
    val apiService: MelodyApiService get() = service

    /**
     * Example: on the primary host, an exception or success=false leads to the same request on the
     * fallback host. If that succeeds, baseUrl becomes the fallback URL. Returns null when neither
     * host gives a successful response.
     */
    suspend fun getSongsResilient(limit: Int = 100, offset: Int = 0): SongResponse? {
        val primaryResponse = try {
            service.getSongs(limit = limit, offset = offset)
        } catch (e: Exception) {
            Log.w("MelodyApi", "Primary getSongs(offset=$offset) failed: ${e.message}")
            null
        }
        
        if (primaryResponse != null && primaryResponse.success) {
            return primaryResponse
        }

        // If primary fails or returns unsuccessful, try fallback
        val nextUrl = if (baseUrl == PRIMARY_BASE_URL) FALLBACK_BASE_URL else PRIMARY_BASE_URL
        val nextService = if (nextUrl == FALLBACK_BASE_URL) fallbackService else primaryService

        val fallbackResponse = try {
            nextService.getSongs(limit = limit, offset = offset)
        } catch (e: Exception) {
            Log.w("MelodyApi", "Fallback getSongs(offset=$offset) failed: ${e.message}")
            null
        }

        if (fallbackResponse != null && fallbackResponse.success) {
            baseUrl = nextUrl
            return fallbackResponse
        }
        
        return null
    }

    /**
     * Always tries primaryService first, whatever baseUrl holds, and falls back only when that
     * call throws. baseUrl is never changed here, and null means both calls threw.
     */
    suspend fun getLyricsResilient(
        title: String?,
        artist: String?,
        duration: Int? = null,
    ): LyricsResponse? {
        return try {
            primaryService.getLyrics(title, artist, duration)
        } catch (_: Exception) {
            try {
                fallbackService.getLyrics(title, artist, duration)
            } catch (_: Exception) {
                null
            }
        }
    }

}
