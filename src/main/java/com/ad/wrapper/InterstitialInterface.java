/*
 * The contract an ad network implements for loading, showing and disabling its interstitial.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.events.SdkListener;

/**
 * The ad network's interstitial.
 */
public interface InterstitialInterface {
    void loadInterstitial(Activity activity, SdkListener sdkListener);

    void showInterstitial();

    void disableAd();
}
