// Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this plug-in
// calls. Ads come from the caller, queued per ad unit ID with AdLoader.queueAd.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

class LoadAdError(val message: String)

class AdValue(val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class MediaContent(val mainImage: Drawable?) {
    // The stand-in plays no video.
    fun hasVideoContent() = false
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class VideoOptions private constructor() {
    class Builder {
        fun build() = VideoOptions()
    }
}

class AdLoader private constructor(
    private val unitId: String,
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener,
    private val adListener: AdListener?
) {
    /** Posts the next ad queued for the unit to the main looper, or a "No fill" error. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            val nativeAd = queues[unitId]?.removeFirstOrNull()
            if (nativeAd == null) {
                adListener?.onAdFailedToLoad(LoadAdError("No fill"))
            } else {
                nativeAd.adListener = adListener
                nativeAdListener.onNativeAdLoaded(nativeAd)
            }
        }
    }

    class Builder(context: Context, private val unitId: String) {
        private lateinit var nativeAdListener: NativeAd.OnNativeAdLoadedListener
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        /**
         * The options are ignored in this stub, unlike the SDK, which applies them to the ads this
         * loader delivers.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(unitId, nativeAdListener, adListener)
    }

    companion object {
        private val queues = HashMap<String, ArrayDeque<NativeAd>>()

        /** Queues an ad that the next load for the unit will deliver. */
        fun queueAd(unitId: String, nativeAd: NativeAd) {
            queues.getOrPut(unitId) { ArrayDeque() }.addLast(nativeAd)
        }
    }
}
