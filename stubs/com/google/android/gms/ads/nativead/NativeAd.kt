// Stand-in for the Google Mobile Ads SDK's native ads: see com.google.android.gms.ads.AdLoader.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.OnPaidEventListener

/** An ad handed in by the caller; adValue, when given, is reported on each impression. */
class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val icon: Image? = null,
    val images: List<Image> = emptyList(),
    val mediaContent: MediaContent? = null,
    private val adValue: AdValue? = null
) {
    internal var adListener: AdListener? = null
    private var paidEventListener: OnPaidEventListener? = null
    var isDestroyed = false
        private set

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidEventListener = listener
    }

    fun destroy() {
        isDestroyed = true
        adListener = null
        paidEventListener = null
    }

    /** Counts an impression, as the SDK does once the ad is bound to a view. */
    internal fun recordImpression() {
        adListener?.onAdImpression()
        adValue?.let { paidEventListener?.onPaidEvent(it) }
    }

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        /**
         * This stub ignores each setting, unlike the SDK's builder, which keeps it for the ads
         * loaded with these options.
         */
        fun setMediaAspectRatio(mediaAspectRatio: Int) = this
        fun setVideoOptions(videoOptions: com.google.android.gms.ads.VideoOptions) = this
        fun setAdChoicesPlacement(placement: Int) = this
        fun build() = NativeAdOptions()
    }

    companion object {
        const val ADCHOICES_TOP_LEFT = 0
    }
}

/** Shows the media content's main image. */
class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * This stub only shows the main image, as the foreground; the SDK's MediaView also plays video
     * content.
     */
    fun setMediaContent(mediaContent: MediaContent?) {
        foreground = mediaContent?.mainImage
    }
}

/** Holds the asset views; a tap on any of them reports a click of the bound ad. */
class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var mediaView: MediaView? = null
    var imageView: View? = null

    fun setNativeAd(nativeAd: NativeAd) {
        for (view in listOf(headlineView, bodyView, callToActionView, iconView, mediaView, imageView)) {
            view?.setOnClickListener { nativeAd.adListener?.onAdClicked() }
        }
        nativeAd.recordImpression()
    }
}
