package com.ad.wrapper;

import com.ssd.events.InterstitialAppListener;
import com.ssd.events.UnityAppListener;

/**
 * Answers the app's requests that come through Event, the plain one and the automatic one, with
 * Interstitial.show().
 */
public abstract class ShowInterstitial implements InterstitialAppListener, UnityAppListener {

    @Override
    public void onShowInterstitial() {
        Interstitial.show();
    }

    @Override
    public void onShowAutoInterstitial() {
        // The automatic request takes the same path as the plain one.
        Interstitial.show();
    }
}
