package com.ad.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ssd.events.DisableAdAppListener;
import com.ssd.events.DisableAdListener;
import com.ssd.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start, made by the app's activity in its onCreate: it starts the app's Wrappers, the
 * banner and the interstitial, and holds the settings that they read from the app's keys JSON.
 */
public class AdInstance {
    private static final String TAG = "SSDLOG-AdInstance";

    /**
     * Whether the banner falls back on a cached cross-promo banner when the network has none.
     */
    public static boolean isCrossPromoStandardNeeded;

    public Activity currentActivity;
    private final JSONObject keysJson;
    private final List<DisableAdAppListener> disableAdAppListeners = new ArrayList<>();
    private final List<View> crossPromoBanners = new ArrayList<>();
    private int crossPromoIndex;
    private boolean adDisabled;

    public AdInstance(Activity activity, JSONObject keysJson, Bundle savedInstanceState, Wrapper... wrappers) {
        currentActivity = activity;
        this.keysJson = keysJson;
        // Defaults to true. It is written to a static field, so the latest AdInstance's keys
        // decide it for every banner.
        isCrossPromoStandardNeeded = keysJson.optBoolean("CrossPromoStandardNeeded", true);
        Logger.d(TAG, "AdInstance initialization");

        // Each wrapper gets the activity and keys before its onCreate runs, so onCreate can read
        // them.
        for (Wrapper wrapper : wrappers) {
            wrapper.activity = activity;
            wrapper.keysJson = keysJson;
            wrapper.onCreate(savedInstanceState);
        }

        // Publishes on the bus when the activity's decor view attaches to its window or detaches
        // from it, with the activity as the value.
        activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Rx.publish(Wrapper.events, "activity_on_attached_to_window", activity);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Rx.publish(Wrapper.events, "activity_on_detached_from_window", activity);
            }
        });

        Banner.getInstance(this, activity).start();
        Interstitial.getInstance(this, activity).start();
    }

    /**
     * "left", "center" or "right".
     */
    public String horizontalBannerPosition() {
        return keysJson.optString("BannerHorizontalPosition", "center");
    }

    /**
     * "top", "center" or "bottom".
     */
    public String verticalBannerPosition() {
        return keysJson.optString("BannerVerticalPosition", "bottom");
    }

    public boolean enableCross() {
        return keysJson.optBoolean("EnableCross", true);
    }

    public boolean isDisableAutoInterstitial() {
        return keysJson.optBoolean("DisableAutoInterstitial", false);
    }

    public boolean isAdDisabled() {
        return adDisabled;
    }

    public void addDisableAdAppListener(DisableAdAppListener listener) {
        // Duplicates are kept, and such a listener is told twice.
        disableAdAppListeners.add(listener);
    }

    /**
     * The app's call that turns the ads off: every part that shows ads is told, then the listener.
     */
    public void disableAd(DisableAdListener listener) {
        Logger.i(TAG, "disableAd");
        // This is set before the parts are told, so a part that asks isAdDisabled already gets
        // true.
        adDisabled = true;
        for (DisableAdAppListener disableAdAppListener : disableAdAppListeners) {
            disableAdAppListener.disableAd(listener);
        }
        // The app's listener is called even when no part has been registered.
        listener.onAdDisabled();
    }

    /**
     * Caches a cross-promo banner, a view that carries RelativeLayout.LayoutParams with its size.
     */
    public void addCrossPromoBanner(View banner) {
        crossPromoBanners.add(banner);
    }

    public boolean hasCrossPromoBannerCached() {
        return !crossPromoBanners.isEmpty();
    }

    public View GetCrossPromoBanner() {
        // Throws IndexOutOfBoundsException when nothing is cached, so check
        // hasCrossPromoBannerCached first.
        return crossPromoBanners.get(crossPromoIndex);
    }

    public int GetCrossPromoBannerWidth() {
        // This is whatever the view's LayoutParams hold, which may be a MATCH_PARENT or
        // WRAP_CONTENT constant rather than pixels.
        return GetCrossPromoBanner().getLayoutParams().width;
    }

    public int GetCrossPromoBannerHeight() {
        return GetCrossPromoBanner().getLayoutParams().height;
    }

    /**
     * Moves on to the next cached banner, back to the first after the last.
     */
    public void ChangeCrossPromoBanner() {
        // With 2 cached, the index goes 0, 1, 0. With none cached, the modulo by zero throws
        // ArithmeticException.
        crossPromoIndex = (crossPromoIndex + 1) % crossPromoBanners.size();
    }
}
