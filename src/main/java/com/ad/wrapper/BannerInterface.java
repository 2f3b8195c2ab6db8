package com.ad.wrapper;

import android.app.Activity;
import android.view.View;

import com.ssd.events.SdkListener;

/**
 * The ad network's banner; its view carries RelativeLayout.LayoutParams with the banner's size.
 */
public interface BannerInterface {
    View getBanner();

    /**
     * The result comes back through sdkListener, not as a return value.
     */
    void loadBanner(Activity activity, SdkListener sdkListener);

    void disableAd();
}
