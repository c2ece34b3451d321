/*
 * Adds a close control with a countdown to a NativeAdView: construction inflates quit_inter into
 * the view's quit_layout_container. onShow dims and disables the button and starts a five-second
 * timer that updates the label. When it finishes, the button is re-enabled and a click calls
 * nativeOverlay.hide(). destroy stops the timer and removes the inflated views.
 */
package com.telmetro.jnativeads

import android.app.Activity
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.player.UnityPlayer

open class InterClose(
    private val nativeOverlay: UnityNativeOverlay,
    private val nativeAdView: NativeAdView
) : IQuitMethod {

    private val unityActivity: Activity = UnityPlayer.currentActivity
    private val layoutInflater: LayoutInflater = unityActivity.layoutInflater
    private val quitLayoutContainer =
        nativeAdView.findViewById<ConstraintLayout>(R.id.quit_layout_container)
    /**
     * Passing the container as root attaches the inflated layout to it at construction.
     */
    private val quitLayout: ConstraintLayout =
        layoutInflater.inflate(R.layout.quit_inter, quitLayoutContainer) as ConstraintLayout

    private val quitButton: ImageButton = quitLayout.findViewById(R.id.quit_button)
    private val timeCountTextView: TextView =
        quitLayout.findViewById(R.id.time_count_text_view)
    private var countDownTimer: CountDownTimer? = null

    override fun onShow() {
        // The button stays half transparent and unclickable until the timer finishes.
        quitButton.isClickable = false
        quitButton.alpha = 0.5f

        // Runs for 5000 ms, ticking every 1000 ms. A countdown from an earlier show is cancelled.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Long division truncates toward zero. 4999 ms left gives 2999/1000 + 1 = 3, and
                // 1999 ms gives 0 + 1 = 1. The label reads "Close ad" only once less than about
                // 1000 ms remain.
                val timeLeft: Long =
                    ((millisUntilFinished - 2000) / 1000) + 1
                if (timeLeft > 0) {
                    timeCountTextView.text = "Close ad in $timeLeft sec"
                } else {
                    timeCountTextView.text = "Close ad"
                }
            }

            override fun onFinish() {
                timeCountTextView.text = "Close ad"
                quitButton.isClickable = true
                quitButton.alpha = 1.0f

                // Each finished countdown sets a new listener, which replaces the old one.
                quitButton.setOnClickListener {
                    nativeOverlay.hide()
                }
            }
        }.start()
    }

    override fun destroy() {
        // Cancelling first stops a pending onFinish from touching views that are being removed.
        countDownTimer?.cancel()
        quitLayoutContainer.removeView(quitLayout)
        quitLayout.removeAllViews()
    }

}
