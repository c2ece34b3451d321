/*
 * Inflates a native ad layout whose root is a ConstraintLayout holding a NativeAdView, places it
 * in rootLayout with the size and offset held by nativeOverlay, and fills its views from a
 * NativeAd. The constructor does all setup: it attaches the container, registers the asset views
 * with the NativeAdView and sets the margins of the optional quit container, so render can be
 * called right after construction. show and hide only switch the container's visibility, and
 * destroy clears the media and detaches the container from rootLayout.
 */
package com.telmetro.jnativeads

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.player.UnityPlayer

open class Banner(
    protected val nativeOverlay: UnityNativeOverlay,
    protected val layoutId: Int,
    protected val rootLayout: FrameLayout
) : ILayout {

    protected val unityActivity: Activity = UnityPlayer.currentActivity
    /**
     * Inflated with no parent, so the container gets its layout params only when init adds it to
     * rootLayout; the cast throws if the layout's root is not a ConstraintLayout.
     */
    protected val adContainer: ConstraintLayout =
        unityActivity.layoutInflater.inflate(layoutId, null, false) as ConstraintLayout
    protected val nativeAdView: NativeAdView = adContainer.findViewById(R.id.native_ad_view)
    protected val headlineView: TextView = nativeAdView.findViewById(R.id.ad_headline)
    protected val bodyView: TextView = nativeAdView.findViewById(R.id.ad_body)
    protected val callToActionView: Button = nativeAdView.findViewById(R.id.ad_call_to_action)
    protected val iconView: ImageView = nativeAdView.findViewById(R.id.ad_app_icon)
    protected val mediaView: MediaView = nativeAdView.findViewById(R.id.media_view)
    protected val imageView: ImageView = nativeAdView.findViewById(R.id.image_view)
    /**
     * Nullable because a layout may have no quit container; init only sets margins when one is
     * found.
     */
    private val quitLayoutContainer: ConstraintLayout? = nativeAdView.findViewById(R.id.quit_layout_container)

    init {
        // toInt truncates, so a width of 320.7 becomes 320 pixels.
        val layoutParam = FrameLayout.LayoutParams(
            nativeOverlay.width.toInt(),
            nativeOverlay.height.toInt()
        )
        layoutParam.leftMargin = nativeOverlay.x.toInt()
        layoutParam.topMargin = nativeOverlay.y.toInt()
        rootLayout.addView(adContainer, layoutParam)

        // Registering each asset view lets the NativeAdView tie clicks and impressions on these
        // views to the ad.
        nativeAdView.headlineView = headlineView
        nativeAdView.bodyView = bodyView
        nativeAdView.callToActionView = callToActionView
        nativeAdView.iconView = iconView
        nativeAdView.mediaView = mediaView
        nativeAdView.imageView = imageView

        // Raises the container above the other children of rootLayout.
        adContainer.bringToFront()
        if (quitLayoutContainer != null){
            // Assumes the quit container's parent is a ConstraintLayout, since the params are cast
            // to that type.
            val parameter = quitLayoutContainer.layoutParams as ConstraintLayout.LayoutParams
            parameter.marginEnd = nativeOverlay.paddingEnd.toInt()
            parameter.topMargin = nativeOverlay.paddingTop.toInt()
            quitLayoutContainer.layoutParams = parameter
        }
    }

    override fun render(nativeAd: NativeAd) {
        headlineView.text = nativeAd.headline
        bodyView.text = nativeAd.body
        callToActionView.text = nativeAd.callToAction
        // Clears the previous ad's media before the checks below decide what to show.
        mediaView.setMediaContent(null)

        val iconDrawable = nativeAd.icon?.drawable
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }

        // With media content, the media view shows it and the image view is hidden. Without it,
        // the first entry of images is shown, or an empty image if the list is empty.
        if (nativeAd.mediaContent != null) {
            imageView.setImageDrawable(nativeAd.mediaContent?.mainImage)
            nativeAd.mediaContent?.let {
                mediaView.setMediaContent(it)
                mediaView.visibility = View.VISIBLE
            }
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            mediaView.visibility = View.GONE
            if (nativeAd.images.isNotEmpty()) {
                imageView.setImageDrawable(nativeAd.images[0].drawable)
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }

    override fun getAdView(): NativeAdView {
        return this.nativeAdView
    }

    override fun destroy() {
        // Media is released before the views are removed and the container is detached.
        nativeAdView.mediaView?.setMediaContent(null)
        nativeAdView.removeAllViews()
        rootLayout.removeView(adContainer)
    }

    override fun show() {
        adContainer.visibility = View.VISIBLE
    }

    /**
     * GONE also frees the layout space, unlike INVISIBLE.
     */
    override fun hide() {
        adContainer.visibility = View.GONE
    }
}
