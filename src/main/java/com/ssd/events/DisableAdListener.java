package com.ssd.events;

/**
 * The app's callback, told once when the ads are disabled.
 */
public interface DisableAdListener {
    /**
     * Called after every registered part has been told.
     */
    void onAdDisabled();
}
