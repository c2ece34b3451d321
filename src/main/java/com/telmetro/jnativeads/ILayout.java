/*
 * Declares what every ad template offers: binding a NativeAd into its NativeAdView, showing,
 * hiding and releasing that view.
 */
package com.telmetro.jnativeads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * An ad template placed over the game. Java, so that Kotlin classes override getAdView() while
 * callers read it as the property adView.
 */
public interface ILayout {
    void render(NativeAd nativeAd);

    NativeAdView getAdView();

    void destroy();

    void show();

    void hide();
}
