// Stand-in for an ad network (ad services are not rebuilt here): its banner is a plain blue
// 320x50 view and its interstitial a plain full-screen green view that a tap dismisses. It
// reports to the SdkListener as a network does, at once.
package com.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ad.wrapper.BannerInterface;
import com.ad.wrapper.InterstitialInterface;
import com.ssd.events.SdkListener;

public class StandInAdNetwork implements BannerInterface, InterstitialInterface {
    private static final String NAME = "StandInAdNetwork";

    private final Context context;
    private Activity interstitialActivity;
    private SdkListener interstitialListener;
    private boolean disabled;

    public StandInAdNetwork(Context context) {
        this.context = context;
    }

    @Override
    public View getBanner() {
        if (disabled) {
            return null;
        }
        View banner = new View(context);
        banner.setBackgroundColor(0xFF1565C0);
        banner.setLayoutParams(new RelativeLayout.LayoutParams(320, 50));
        return banner;
    }

    @Override
    public void loadBanner(Activity activity, SdkListener sdkListener) {
        if (disabled) {
            return;
        }
        sdkListener.request(NAME);
        sdkListener.loaded(NAME);
        sdkListener.shown(NAME);
    }

    @Override
    public void loadInterstitial(Activity activity, SdkListener sdkListener) {
        if (disabled) {
            return;
        }
        sdkListener.request(NAME);
        interstitialActivity = activity;
        interstitialListener = sdkListener;
        sdkListener.loaded(NAME);
    }

    @Override
    public void showInterstitial() {
        if (disabled || interstitialActivity == null) {
            return;
        }
        View view = new View(interstitialActivity);
        view.setBackgroundColor(0xFF2E7D32);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        SdkListener listener = interstitialListener;
        popup.setOnDismissListener(() -> listener.closed(NAME));
        view.setOnClickListener(v -> popup.dismiss());
        popup.showAtLocation(interstitialActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        listener.shown(NAME);
    }

    @Override
    public void disableAd() {
        disabled = true;
    }
}
