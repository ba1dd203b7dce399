/*
 * Shows at most one full-screen interstitial per process when the app opens, using the Google
 * Mobile Ads SDK. init starts the SDK once and preloads an ad. showLaunchAdIfFirstOpen records the
 * request time and activity, then after 1.5 seconds either shows a loaded ad or starts a load.
 * Both paths, and a load that finishes soon after the request, end in tryShowNow, which makes the
 * final checks. Per-open state lives in this object's fields, while the cooldown deadline is kept
 * in shared preferences so it carries across app restarts.
 */
package com.renmerix.music.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.renmerix.music.player.MelodyPlayerManager
import java.lang.ref.WeakReference
import kotlin.random.Random

/**
 * Melody launch interstitial — at most once per app open, skipped during the ad cooldown
 * or while music is playing (see [MelodyPlayerManager.isPlaying]).
 */
object MelodyLaunchAdManager {

    private const val TAG = "MelodyLaunchAd"
    private const val TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private const val PROD_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private const val PREFS_NAME = "melody_ad_prefs"
    private const val KEY_NEXT_AD_ALLOWED_AT = "next_ad_allowed_at_ms"
    private const val KEY_LAST_AD_SHOWN_AT = "last_ad_shown_at_ms"
    private const val MIN_COOLDOWN_MS = 2L * 60 * 60 * 1000     // 2 hours
    private const val MAX_COOLDOWN_MS = 4L * 60 * 60 * 1000     // 4 hours

    private var interstitialAd: InterstitialAd? = null
    /**
     * Only ever set to true in this code, and set whether the ad was shown or skipped. Once true,
     * every entry point returns early for the rest of the process.
     */
    private var hasShownLaunchAdThisOpen = false
    private var isLoading = false
    private var isInitialized = false
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stays 0 until a show is requested. A preload started by init alone therefore sees a huge
     * elapsed time in onAdLoaded and does not show.
     */
    private var launchRequestedAtMs: Long = 0L
    /**
     * Weak so that a pending load does not keep a closed activity alive; cleared once the show
     * decision is made.
     */
    private var pendingActivityRef: WeakReference<Activity>? = null

    private fun adUnitId(): String = PROD_AD_UNIT_ID

    // ─── Global Cooldown Gate (2–4 hours random) ──────────────────
    private fun isWithinCooldown(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as 0, so before any ad has been shown the current time is always
        // past it and no cooldown applies.
        val nextAllowedAt = prefs.getLong(KEY_NEXT_AD_ALLOWED_AT, 0L)
        return System.currentTimeMillis() < nextAllowedAt
    }

    private fun recordAdShownCooldown(context: Context) {
        val nowMs = System.currentTimeMillis()
        // The upper bound of nextLong is exclusive, hence the +1 to make 4 hours reachable. For
        // example, a draw of 10,800,000 ms is 3 hours and is logged as 180 min.
        val cooldownDuration = Random.nextLong(MIN_COOLDOWN_MS, MAX_COOLDOWN_MS + 1)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong(KEY_LAST_AD_SHOWN_AT, nowMs)
            .putLong(KEY_NEXT_AD_ALLOWED_AT, nowMs + cooldownDuration)
            .apply()
        Log.d(TAG, "Recorded AdMob cooldown: next ad allowed in ${cooldownDuration / 60000L} min.")
    }

    fun init(context: Context) {
        val appContext = context.applicationContext

        if (hasShownLaunchAdThisOpen || isWithinCooldown(appContext)) {
            Log.d(TAG, "Inside 2-4h ad cooldown or already shown this open — skipping ad preload.")
            return
        }

        try {
            if (!isInitialized) {
                // isInitialized becomes true only inside this completion callback, so the first
                // preload waits for the SDK to finish initializing.
                MobileAds.initialize(appContext) {
                    isInitialized = true
                    preloadAd(appContext)
                }
            } else {
                preloadAd(appContext)
            }
        } catch (e: Exception) {
            Log.w(TAG, "MobileAds init skipped: ${e.message}")
        }
    }

    private fun preloadAd(context: Context) {
        val appContext = context.applicationContext
        // Prevents overlapping loads and a second cached ad. It also avoids fetching when the open
        // is already decided or cooldown is active.
        if (hasShownLaunchAdThisOpen || isWithinCooldown(appContext) || interstitialAd != null || isLoading) return

        isLoading = true
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            appContext,
            adUnitId(),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isLoading = false
                    Log.d(TAG, "AdMob launch ad preloaded (debug=false).")
                    
                    // The ad shows straight away only if a show was requested within the last 7 s.
                    // For example, a request at t=0 and a load at t=4000 ms gives elapsed 4000,
                    // which is in range, so the ad is posted to the main thread.
                    val elapsed = System.currentTimeMillis() - launchRequestedAtMs
                    val activity = pendingActivityRef?.get()
                    if (!hasShownLaunchAdThisOpen && activity != null && elapsed in 0..7000L) {
                        mainHandler.post { tryShowNow(activity) }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                    // Clearing isLoading lets a later preloadAd call try again.
                    isLoading = false
                    Log.w(TAG, "AdMob launch ad failed to load (${error.code}): ${error.message}")
                }
            }
        )
    }

    fun showLaunchAdIfFirstOpen(activity: Activity) {
        if (hasShownLaunchAdThisOpen) return

        val appContext = activity.applicationContext
        if (isWithinCooldown(appContext)) {
            // Marks this open as decided so that neither the delayed task nor a load callback
            // tries to show later.
            hasShownLaunchAdThisOpen = true
            return
        }

        launchRequestedAtMs = System.currentTimeMillis()
        pendingActivityRef = WeakReference(activity)

        // Try to show (or start loading) the ad after a 1.5s delay
        mainHandler.postDelayed({
            // Reads the field again when the task runs, because tryShowNow may have cleared it
            // during the delay.
            val ref = pendingActivityRef ?: return@postDelayed
            val currentActivity = ref.get() ?: return@postDelayed

            if (interstitialAd != null) {
                tryShowNow(currentActivity)
            } else if (!hasShownLaunchAdThisOpen) {
                if (!isWithinCooldown(currentActivity.applicationContext)) {
                    preloadAd(currentActivity.applicationContext)
                }
            }
        }, 1500L)
    }

    private fun tryShowNow(activity: Activity) {
        if (hasShownLaunchAdThisOpen) return
        if (activity.isFinishing || activity.isDestroyed) return

        val appContext = activity.applicationContext
        if (isWithinCooldown(appContext)) {
            hasShownLaunchAdThisOpen = true
            pendingActivityRef = null
            return
        }

        // If music is playing, the ad is skipped for this whole open without writing a cooldown.
        if (MelodyPlayerManager.isPlaying.value) {
            hasShownLaunchAdThisOpen = true
            pendingActivityRef = null
            return
        }

        val ad = interstitialAd ?: return
        // Set before showing so that a racing onAdLoaded post cannot show a second ad.
        hasShownLaunchAdThisOpen = true
        pendingActivityRef = null

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                Log.d(TAG, "Launch Ad dismissed cleanly. No more ads for 2-4 hours.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                interstitialAd = null
                Log.w(TAG, "Launch Ad failed to show: ${adError.message}")
            }

            override fun onAdShowedFullScreenContent() {
                // Cooldown is recorded only once the ad is actually on screen, so a failed show
                // does not start the 2–4 hour wait.
                recordAdShownCooldown(appContext)
            }
        }

        try {
            ad.show(activity)
        } catch (e: Exception) {
            // The ad is dropped, but the flag stays true, so nothing is retried this open.
            interstitialAd = null
            Log.w(TAG, "Launch Ad show skipped: ${e.message}")
        }
    }
}
