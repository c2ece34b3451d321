/*
 * Receives the overlay's ad events; onAdPaid passes the AdValue whose valueMicros the examples
 * print.
 */
package com.telmetro.jnativeads

import com.google.android.gms.ads.AdValue

/**
 * Implemented on the Unity side (an AndroidJavaProxy) to hear about the overlay's ad.
 */
interface UnityNativeOverlayCallback {
    fun onLoadSucceed()
    fun onAdPaid(adValue: AdValue)
    fun onClicked()
    fun onImpression()
    fun onClosed()
}
