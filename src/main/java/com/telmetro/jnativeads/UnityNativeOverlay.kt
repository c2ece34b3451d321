/*
 * Loads a Google Mobile Ads native ad for the current Unity activity, draws it into an overlay
 * layout chosen by template, and refreshes it on a main-thread timer while the overlay is showing.
 * The constructor builds the layout and close behaviour on the UI thread. After that, load fetches
 * the first ad, show renders it and starts the timer, and reloadNow swaps in each new ad and
 * reschedules itself. The shared state is isShowing, reloadRunnable and currentNativeAd. Show must
 * follow a successful load, because it dereferences currentNativeAd with !!.
 */
package com.telmetro.jnativeads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.unity3d.player.UnityPlayer

class UnityNativeOverlay(
    val callback: UnityNativeOverlayCallback,
    private val unitID: String,
    private val refresh: Long = 30,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    private val template: String,
    private val orientation: String,
    private val quitType: String,
    val paddingStart: Float,
    val paddingEnd: Float,
    val paddingTop: Float,
    val paddingBottom: Float,
    private val muted: Boolean
) {
    /**
     * Captured once at construction; all ad loading and view work is posted to this activity.
     */
    private val unityActivity: Activity = UnityPlayer.currentActivity
    private lateinit var layout: ILayout
    /**
     * Holds the single pending reload so cancelReload can remove it; every scheduling path cancels
     * first, so at most one is queued.
     */
    private var reloadRunnable: Runnable? = null
    /**
     * Gates every reschedule: after a reload succeeds or fails, and when the app resumes.
     */
    private var isShowing = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var quitMethod: IQuitMethod
    private var currentNativeAd: NativeAd? = null
    internal val tag = "UnityNativeOverlay"

    init {
        // Layout and quitMethod are lateinit and assigned only in this block. An unknown template
        // throws here, on the UI thread.
        unityActivity.runOnUiThread {
            layout = when (template) {
                "banner" -> Banner(this, R.layout.native_banner, LayoutManager.banner)
                "portrait" -> Layout(this, R.layout.native_portrait, LayoutManager.other)
                "landscape" -> Layout(this, R.layout.native_landscape, LayoutManager.other)
                else -> throw IllegalArgumentException("Invalid template: $template")
            }
            // Any quitType other than "inter" or "native" gives NoneClose.
            quitMethod = when {
                quitType == "inter" -> InterClose(this, layout.adView)
                quitType == "native" -> NativeClose(this, layout.adView)
                else -> NoneClose()
            }
            // The overlay starts hidden until show is called.
            layout.hide()
        }
    }

    // Media aspect ratio: 2 = landscape, 3 = portrait
    fun orientation(): Int {
        // Any value other than "landscape", including "portrait" or a typo, yields 3.
        return if (orientation == "landscape") 2
        else 3
    }

    fun load() {
        unityActivity.runOnUiThread {
            // The previous ad is destroyed before requesting a new one, so at most one ad is held.
            currentNativeAd?.destroy()
            currentNativeAd = null

            val builder = NativeAdOptions.Builder()
            builder.setMediaAspectRatio(orientation())
            builder.setVideoOptions(VideoOptions.Builder().build())
            builder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)

            val adLoader = AdLoader.Builder(unityActivity, unitID)
                .forNativeAd { nativeAd ->
                    Log.d(tag, "Native Ad First Loaded successfully.")
                    nativeAd.setOnPaidEventListener { adValue ->
                        callback.onAdPaid(adValue)
                    }
                    // Load only stores the ad; rendering waits for show. A failed load just logs
                    // and leaves currentNativeAd null.
                    currentNativeAd = nativeAd
                    callback.onLoadSucceed()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.e(tag, "Native Ad First load failed: ${adError.message}")
                    }
                    override fun onAdClicked() {
                        callback.onClicked()
                    }
                    override fun onAdImpression() {
                        callback.onImpression()
                    }
                })
                .withNativeAdOptions(builder.build())
                .build()

            adLoader.loadAd(AdRequest.Builder().build())
            Log.d(tag, "Native Ad First loading...")
        }
    }

    fun show() {
        unityActivity.runOnUiThread {
            isShowing = true
            // Throws if show runs before any load has succeeded.
            layout.render(currentNativeAd!!)
            layout.adView.setNativeAd(currentNativeAd!!)
            quitMethod.onShow()
            // The refresh value is in seconds; the default of 30 becomes 30000 ms.
            scheduleReload(refresh * 1000L, "OnShow")
            layout.show()
        }
    }

    fun hide() {
        unityActivity.runOnUiThread {
            isShowing = false
            layout.hide()
            cancelReload()
            callback.onClosed()
        }
    }

    fun destroy() {
        unityActivity.runOnUiThread {
            isShowing = false
            cancelReload()
            // The timer is cancelled before the views are torn down, so a queued reload cannot
            // render into a destroyed layout.
            quitMethod.destroy()
            layout.destroy()
            currentNativeAd?.destroy()
            currentNativeAd = null
        }
    }

    fun onApplicationPause(pause: Boolean) {
        // A pause while hidden does nothing. On resume the timer restarts with the full delay, not
        // the time that was left.
        if (!isShowing) return
        if (pause) {
            cancelReload()
        } else {
            scheduleReload(refresh * 1000L, "OnResume")
        }
    }

    private fun scheduleReload(refresh: Long, from: String) {
        Log.d(tag, "$from Reloading After ${refresh / 1000}s...")
        cancelReload()
        reloadRunnable = Runnable {
            reloadNow(from)
        }
        // For example, a refresh of 30000 logs "30s" and fires reloadNow after 30 seconds on the
        // main looper.
        mainHandler.postDelayed(reloadRunnable!!, refresh)
    }

    /**
     * Runs on the calling thread. The timer calls it from the main handler, while click handling
     * calls it from the ad listener.
     */
    fun reloadNow(from: String = "ManualReload", allowReload: Boolean = true) {
        cancelReload()
        Log.d(tag, "$from → Reloading native ad instantly...")

        val adLoader = AdLoader.Builder(unityActivity, unitID)
            .forNativeAd { nativeAd : NativeAd ->
                Log.d(tag, "$from → Reload success: ${nativeAd.headline}")
                nativeAd.setOnPaidEventListener { adValue ->
                    callback.onAdPaid(adValue)
                }
                layout.render(nativeAd)
                layout.adView.setNativeAd(nativeAd)
                // The new ad is bound to the view before the old one is destroyed, so the view
                // never holds a destroyed ad.
                currentNativeAd?.destroy()
                currentNativeAd = nativeAd

                // When false, or when hidden, no refresh timer is set after success. The retry on
                // failure is still scheduled either way while showing.
                if (allowReload && isShowing) {
                    scheduleReload(refresh * 1000L, "AfterManualReload")
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e(tag, "$from → Reload failed: ${adError.message}")
                    // While showing, a failed load retries after 1 s, however it was triggered; a
                    // failed retry waits the full refresh.
                    if (isShowing) scheduleReload(if (from == "RetryAfterManualReloadFail") refresh * 1000L
                        else 1000L, "RetryAfterManualReloadFail")
                }
                override fun onAdClicked() {
                    callback.onClicked()
                    // A click fetches a replacement at once. Passing allowReload as false means no
                    // timer is set on success, although a failure can still schedule a retry.
                    reloadNow("onAdClicked", allowReload = false)
                }
                override fun onAdImpression() {
                    callback.onImpression()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder()
                .setMediaAspectRatio(orientation())
                .build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
        Log.d(tag, "$from Reloading...")
    }

    fun cancelReload() {
        // This only removes the queued runnable. A request already in flight still completes, and
        // its listener still runs.
        reloadRunnable?.let { mainHandler.removeCallbacks(it) }
        reloadRunnable = null
    }

}
