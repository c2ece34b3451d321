/*
 * Runs the overlay end to end on Robolectric as the Unity game would, printing callback events and
 * the ad's texts instead of asserting. The main looper is driven by hand. The ads stub delivers by
 * posting to it, so it is idled after load and after show. The closing idleFor, 35 seconds by
 * default, passes the default 30-second refresh, so the second print can show the next queued ad.
 */
package com.telmetro.jnativeads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The start: does Unity's part with the values given as -D options (see README). Not a test:
 * surefire runs it only when named with -Dtest=OverlayExample.
 */
@RunWith(RobolectricTestRunner::class)
class OverlayExample {
    private fun option(name: String, default: String): String = System.getProperty(name, default)

    @Test
    fun run() {
        ShadowLog.stream = System.out
        // LayoutManager and the close controls find views through this activity, so it is set
        // before the overlay is built.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val unitID = "example-unit"
        for (ad in option("ads", "Tower Rush|Build and defend|Install;Farm Days|Grow your farm|Play").split(";")) {
            // Each entry needs at least three '|' fields: fewer throw IndexOutOfBoundsException on
            // destructuring, and extra fields are ignored.
            val (headline, body, callToAction) = ad.split("|")
            AdLoader.queueAd(unitID, NativeAd(headline, body, callToAction))
        }
        val callback = object : UnityNativeOverlayCallback {
            override fun onLoadSucceed() = println("callback: onLoadSucceed")
            override fun onAdPaid(adValue: AdValue) = println("callback: onAdPaid ${adValue.valueMicros}")
            override fun onClicked() = println("callback: onClicked")
            override fun onImpression() = println("callback: onImpression")
            override fun onClosed() = println("callback: onClosed")
        }
        val template = option("template", "portrait")
        // NumberFormatException is an IllegalArgumentException, so a non-numeric refresh option
        // also ends the run here with a message, like a rejected template.
        val overlay = try {
            UnityNativeOverlay(callback, unitID, option("refresh", "30").toLong(), 0f, 0f, 1080f, 600f, template,
                option("orientation", "portrait"), option("quit", "inter"), 0f, 16f, 16f, 0f, false)
        } catch (e: IllegalArgumentException) {
            println("UnityNativeOverlay: $e")
            return
        }
        val looper = shadowOf(Looper.getMainLooper())
        overlay.load()
        looper.idle()
        overlay.show()
        looper.idle()
        printAd(template)
        looper.idleFor(Duration.ofSeconds(option("seconds", "35").toLong()))
        printAd(template)
        overlay.hide()
        overlay.destroy()
    }

    private fun printAd(template: String) {
        val root = (if (template == "banner") LayoutManager.banner else LayoutManager.other).getChildAt(0)
        val texts = listOf(R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action, R.id.time_count_text_view, R.id.quit_button)
            .mapNotNull { (root.findViewById<View?>(it) as? TextView)?.text }
        println("ad shows: ${texts.joinToString(" | ")}")
    }
}
