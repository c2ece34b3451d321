/*
 * Inflating in the constructor puts the button in the container before the ad shows; onShow arms
 * it, and destroy empties the container.
 */
package com.telmetro.jnativeads

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.player.UnityPlayer

/**
 * Fills the ad's quit container with a close button that hides the overlay at once.
 */
open class NativeClose(
    private val nativeOverlay: UnityNativeOverlay,
    nativeAdView: NativeAdView
) : IQuitMethod {

    private val quitLayoutContainer =
        nativeAdView.findViewById<ConstraintLayout>(R.id.quit_layout_container)
    /**
     * With a root given, inflate attaches the layout to the container and returns the container,
     * so findViewById searches inside it.
     */
    private val quitButton: Button = UnityPlayer.currentActivity.layoutInflater
        .inflate(R.layout.quit_native, quitLayoutContainer)
        .findViewById(R.id.quit_button)

    override fun onShow() {
        quitButton.setOnClickListener {
            nativeOverlay.hide()
        }
    }

    override fun destroy() {
        quitLayoutContainer.removeAllViews()
    }
}
