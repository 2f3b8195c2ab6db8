package com.ssd.events;

/**
 * The banner as the app sees it: its size in pixels and a listener for its shows and clicks.
 */
public interface BannerAppListener {
    /**
     * In pixels, as the banner view's LayoutParams give them.
     */
    int getBannerWidthPixel();

    int getBannerHeightPixel();

    void setBannerListener(BannerListener bannerListener);
}
