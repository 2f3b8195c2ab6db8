package com.ssd.events;

/**
 * A part that shows ads and stops showing them when the app disables ads.
 */
public interface DisableAdAppListener {
    boolean isAdDisabled();

    /**
     * The app's listener is only passed along here; AdInstance calls it itself after all parts.
     */
    void disableAd(DisableAdListener listener);
}
