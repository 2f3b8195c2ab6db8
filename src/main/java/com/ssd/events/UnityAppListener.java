package com.ssd.events;

/**
 * The automatic interstitial, shown when the game asks for it on its own.
 */
public interface UnityAppListener {
    /**
     * Called by Event.showAutoInterstitial once registered.
     */
    void onShowAutoInterstitial();
}
