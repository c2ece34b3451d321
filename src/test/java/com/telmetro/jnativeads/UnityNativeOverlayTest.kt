/*
 * Drives UnityNativeOverlay through its lifecycle on Robolectric, with ads queued in the AdLoader
 * stub. Time moves only by idling the main looper, so refresh, retry and countdown timings are
 * checked to the second. Each test gets a fresh activity, and hence fresh layers, plus its own
 * unit ID. calls records the callback events in order, so a test asserts both which fired and
 * their sequence. Views are reached through LayoutManager's layers, the ad view being the first
 * child of other.
 */
package com.telmetro.jnativeads

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnityNativeOverlayTest {
    private val calls = mutableListOf<String>()
    private val callback = object : UnityNativeOverlayCallback {
        override fun onLoadSucceed() { calls += "loaded" }
        override fun onAdPaid(adValue: AdValue) { calls += "paid ${adValue.valueMicros}" }
        override fun onClicked() { calls += "clicked" }
        override fun onImpression() { calls += "impression" }
        override fun onClosed() { calls += "closed" }
    }
    /**
     * JUnit makes a new instance for each test, so every test has its own unit and its own queue
     * in the stub's static map; ads left over from one test are never loaded by another.
     */
    private val unit = "unit-${System.nanoTime()}"

    @Before
    fun startActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun overlay(template: String = "portrait", quitType: String = "none", refresh: Long = 30) =
        UnityNativeOverlay(callback, unit, refresh, 10f, 20f, 300.9f, 200.5f, template, "portrait", quitType,
            0f, 5f, 7f, 0f, false)

    private fun ad(headline: String, icon: Boolean = false, value: Long? = null) =
        NativeAd(headline, "$headline body", "Install", if (icon) NativeAd.Image(ColorDrawable()) else null,
            adValue = value?.let { AdValue(it) })

    /**
     * idleFor advances the looper clock and runs every task due by then; with 0 it runs only what
     * is due now, such as an ad the stub has posted.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Idling after load lets the stub deliver the first queued ad before show is called.
     */
    private fun shown(vararg ads: NativeAd, template: String = "portrait", quitType: String = "none"): UnityNativeOverlay {
        ads.forEach { AdLoader.queueAd(unit, it) }
        val overlay = overlay(template, quitType)
        overlay.load()
        idle()
        overlay.show()
        idle()
        return overlay
    }

    /**
     * For templates other than banner, the view placed in the layer is the NativeAdView itself.
     */
    private val adView: NativeAdView get() = LayoutManager.other.getChildAt(0) as NativeAdView
    private fun headline() = adView.findViewById<TextView>(R.id.ad_headline).text.toString()
    private fun quitContainer() = adView.findViewById<ConstraintLayout>(R.id.quit_layout_container)

    @Test
    fun placesEachTemplateHiddenAtItsPositionAndRejectsOthers() {
        overlay("banner")
        val banner = LayoutManager.banner.getChildAt(0) as ConstraintLayout
        val params = banner.layoutParams as FrameLayout.LayoutParams
        // A size of 300.9 by 200.5 comes out as 300 by 200, so fractions are cut, not rounded; x
        // and y become the left and top margins.
        assertEquals(listOf(300, 200, 10, 20), listOf(params.width, params.height, params.leftMargin, params.topMargin))
        assertEquals(View.GONE, banner.visibility)
        val quit = banner.findViewById<View>(R.id.quit_layout_container).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(listOf(5, 7), listOf(quit.marginEnd, quit.topMargin))

        overlay("landscape")
        assertEquals(View.GONE, adView.visibility)
        val content = UnityPlayer.currentActivity.findViewById<ViewGroup>(android.R.id.content)
        // The landscape overlay went into other, which sits above banner as a later child of the
        // content view.
        assertTrue(content.indexOfChild(LayoutManager.other) > content.indexOfChild(LayoutManager.banner))

        val error = runCatching { overlay("square") }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
    }

    @Test
    fun loadReportsSuccessOnlyWhenAnAdArrives() {
        overlay().load()
        idle()
        // The stub's No fill reaches onAdFailedToLoad, yet no callback event results.
        assertEquals(emptyList<String>(), calls)
        AdLoader.queueAd(unit, ad("First"))
        overlay().load()
        idle()
        assertEquals(listOf("loaded"), calls)
        assertEquals(3, overlay().orientation())
        assertEquals(2, UnityNativeOverlay(callback, unit, 30, 0f, 0f, 1f, 1f, "landscape", "landscape", "none",
            0f, 0f, 0f, 0f, false).orientation())
    }

    @Test
    fun showRendersTheAdAndReportsItsEvents() {
        shown(ad("First", icon = true, value = 1500))
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals("First", headline())
        assertEquals("First body", adView.findViewById<TextView>(R.id.ad_body).text.toString())
        assertEquals("Install", adView.findViewById<Button>(R.id.ad_call_to_action).text.toString())
        assertEquals(View.VISIBLE, adView.findViewById<View>(R.id.ad_app_icon).visibility)
        // Impression comes before paid because the stub's recordImpression reports the impression
        // first and the paid value, 1500 micros, after it.
        assertEquals(listOf("loaded", "impression", "paid 1500"), calls)
        adView.findViewById<View>(R.id.ad_headline).performClick()
        assertEquals("clicked", calls.last())
    }

    @Test
    fun rendersMediaElseFirstImageElseNothing() {
        val main = ColorDrawable(1)
        val first = ColorDrawable(2)
        shown(NativeAd("Media", null, null, mediaContent = MediaContent(main)))
        val mediaView = adView.findViewById<MediaView>(R.id.media_view)
        val imageView = adView.findViewById<ImageView>(R.id.image_view)
        assertSame(main, mediaView.foreground)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(mediaView.visibility, imageView.visibility))
        assertEquals(View.GONE, adView.findViewById<View>(R.id.ad_app_icon).visibility)

        // A Layout is built directly on the other layer, so ads can be rendered one after another
        // on the same view without loading.
        val layout = Layout(overlay(), R.layout.native_portrait, LayoutManager.other)
        layout.render(NativeAd("Image", null, null, images = listOf(NativeAd.Image(first), NativeAd.Image(null))))
        val image = layout.adView.findViewById<ImageView>(R.id.image_view)
        assertSame(first, image.drawable)
        assertEquals(View.GONE, layout.adView.findViewById<View>(R.id.media_view).visibility)
        // With neither media nor images, the image view loses its drawable but stays visible.
        layout.render(NativeAd("None", null, null))
        assertEquals(null, image.drawable)
        assertEquals(View.VISIBLE, image.visibility)
    }

    @Test
    fun hideHidesCancelsTheRefreshAndReportsClosed() {
        val overlay = shown(ad("First"))
        // The queue is empty since First was shown, so this reload fails; after hide nothing
        // retries or refreshes, and Second stays queued through 60 seconds.
        overlay.reloadNow()
        overlay.hide()
        idle()
        AdLoader.queueAd(unit, ad("Second"))
        idle(60)
        assertEquals(View.GONE, adView.visibility)
        assertEquals("First", headline())
        assertEquals("closed", calls.last())
        // reloadNow still loads while hidden, taking the waiting Second, but then schedules
        // nothing: Third stays queued for another 60 seconds.
        overlay.reloadNow()
        idle()
        AdLoader.queueAd(unit, ad("Third"))
        idle(60)
        assertEquals("Second", headline())
    }

    @Test
    fun refreshReplacesTheAdAndShowsTheNewIcon() {
        val first = ad("First")
        shown(first, ad("Second", icon = true))
        // The refresh fires 30 seconds from show: First at 29 seconds, Second at 30. The next load
        // takes Third, queued only after Second showed, at 60 seconds.
        idle(29)
        assertEquals("First", headline())
        idle(1)
        assertEquals("Second", headline())
        assertTrue(first.isDestroyed)
        assertEquals(View.VISIBLE, adView.findViewById<View>(R.id.ad_app_icon).visibility)
        AdLoader.queueAd(unit, ad("Third"))
        idle(30)
        assertEquals("Third", headline())
    }

    @Test
    fun failedReloadRetriesAfterOneSecondThenAfterTheRefresh() {
        val overlay = shown(ad("First"))
        overlay.reloadNow()
        idle()
        // Timeline from show at 0 seconds: reloadNow fails on the empty queue, and the retry one
        // second later delivers Second. The queue is then empty from 1 to 32 seconds; Third,
        // queued at 32 seconds, is still absent at 61 and shows at 62.
        AdLoader.queueAd(unit, ad("Second"))
        idle(1)
        assertEquals("Second", headline())
        idle(31)
        AdLoader.queueAd(unit, ad("Third"))
        idle(29)
        assertEquals("Second", headline())
        idle(1)
        assertEquals("Third", headline())
    }

    @Test
    fun clickOnReloadedAdReloadsAtOnceAndSchedulesNothing() {
        val overlay = shown(ad("First"), ad("Second"), ad("Third"), ad("Fourth"))
        overlay.reloadNow()
        idle()
        // After reloadNow showed Second, the click loads Third at once; Fourth stays queued for 60
        // seconds, so that click scheduled no refresh.
        adView.findViewById<View>(R.id.ad_headline).performClick()
        idle()
        assertEquals("Third", headline())
        assertTrue(calls.contains("clicked"))
        idle(60)
        assertEquals("Third", headline())
    }

    @Test
    fun pauseCancelsAndResumeRestartsTheRefreshOnlyWhileShowing() {
        val overlay = shown(ad("First"), ad("Second"), ad("Third"))
        idle(20)
        // Paused 20 seconds into the 30-second refresh: nothing fires while paused. Resume starts
        // a full 30 seconds again rather than the 10 left, so Second shows 30 seconds after
        // resume. Resume while hidden starts nothing.
        overlay.onApplicationPause(true)
        idle(60)
        assertEquals("First", headline())
        overlay.onApplicationPause(false)
        idle(29)
        assertEquals("First", headline())
        idle(1)
        assertEquals("Second", headline())
        overlay.hide()
        overlay.onApplicationPause(false)
        idle(60)
        assertEquals("Second", headline())
    }

    @Test
    fun interCloseCountsDownThenHides() {
        shown(ad("First"), quitType = "inter")
        val button = quitContainer().findViewById<ImageButton>(R.id.quit_button)
        val label = quitContainer().findViewById<TextView>(R.id.time_count_text_view)
        assertEquals("Close ad in 4 sec", label.text.toString())
        assertFalse(button.isClickable)
        assertEquals(0.5f, button.alpha)
        // This early click has no effect: at 4 seconds the label reads Close ad yet the ad is
        // still visible, and the button reaches full opacity only at 5 seconds.
        button.performClick()
        idle(4)
        assertEquals("Close ad", label.text.toString())
        assertEquals(View.VISIBLE, adView.visibility)
        idle(1)
        assertEquals(1f, button.alpha)
        button.performClick()
        assertEquals(View.GONE, adView.visibility)
        assertEquals("closed", calls.last())
    }

    @Test
    fun nativeCloseHidesAndNoneCloseAddsNothing() {
        shown(ad("First"), quitType = "native")
        quitContainer().findViewById<View>(R.id.quit_button).performClick()
        assertEquals(View.GONE, adView.visibility)
        assertEquals("closed", calls.last())

        // Cleared so the second overlay's view becomes child 0, which adView reads; quit type
        // other then leaves the quit container empty.
        LayoutManager.other.removeAllViews()
        shown(ad("Second"), quitType = "other")
        assertEquals(0, quitContainer().childCount)
    }

    @Test
    fun destroyRemovesTheViewsAndTheAdAndCancelsTheRefresh() {
        val first = ad("First")
        val overlay = shown(first, quitType = "inter")
        // Kept because destroy takes the view out of the layer, where adView would no longer find
        // it.
        val view = adView
        overlay.reloadNow()
        overlay.destroy()
        idle()
        AdLoader.queueAd(unit, ad("Second"))
        idle(60)
        assertEquals(0, LayoutManager.other.childCount)
        assertEquals(0, view.childCount)
        assertTrue(first.isDestroyed)
        // No closed event comes from destroy, and neither the reload started just before it nor
        // Second, queued afterwards, adds a loaded event.
        assertEquals(listOf("loaded", "impression"), calls)
    }
}
