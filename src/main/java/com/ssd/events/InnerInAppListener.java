package com.ssd.events;

/**
 * The app's in-app offer, opened by the banner's cross.
 */
public interface InnerInAppListener {
    /**
     * Called when the banner's cross is clicked.
     */
    void onShowInnerInApp();
}
