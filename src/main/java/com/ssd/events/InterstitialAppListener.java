/*
 * Receives the app's plain interstitial request forwarded by Event.showInterstitial.
 */
package com.ssd.events;

public interface InterstitialAppListener {
    void onShowInterstitial();
}
