/*
 * A static switchboard between the app's requests and whichever SDK part registered for each. Each
 * setter replaces the single stored listener of its kind, and each show method forwards to that
 * listener or, when none is set, only logs. Registering a new listener drops the old one, and
 * passing null turns the request back into a log line.
 */
package com.ssd.events;

import com.ssd.utils.Logger;

/**
 * Joins the app's requests to the listeners that the SDK's parts register.
 */
public class Event {
    private static final String TAG = "SSDLOG-Event";

    private static UnityAppListener unityAppListener;
    private static InterstitialAppListener interstitialAppListener;
    private static InnerInAppListener innerInAppListener;

    public static void setUnityAppListener(UnityAppListener listener) {
        unityAppListener = listener;
    }

    public static void setInterstitialAppListener(InterstitialAppListener listener) {
        interstitialAppListener = listener;
    }

    public static void setInnerInAppListener(InnerInAppListener listener) {
        innerInAppListener = listener;
    }

    /**
     * The app's request to show an interstitial.
     */
    public static void showInterstitial() {
        // A call made before setInterstitialAppListener only logs, so the request is lost rather
        // than queued.
        if (interstitialAppListener != null) {
            interstitialAppListener.onShowInterstitial();
        } else {
            Logger.d(TAG, "interstitial isn't integrated");
        }
    }

    /**
     * The game's own request for the automatic interstitial.
     */
    public static void showAutoInterstitial() {
        if (unityAppListener != null) {
            unityAppListener.onShowAutoInterstitial();
        } else {
            Logger.d(TAG, "auto interstitial is disabled");
        }
    }

    public static void showInnerInApp() {
        // The banner's cross reaches the app's in-app offer through this call, as BannerTest's
        // click check relies on.
        if (innerInAppListener != null) {
            innerInAppListener.onShowInnerInApp();
        } else {
            Logger.d(TAG, "inapp isn't integrated");
        }
    }
}
