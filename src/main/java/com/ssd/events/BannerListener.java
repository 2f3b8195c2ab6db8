/*
 * Callbacks that tell the app its banner was shown or clicked.
 */
package com.ssd.events;

public interface BannerListener {
    void onBannerShown();

    void onBannerClicked();
}
