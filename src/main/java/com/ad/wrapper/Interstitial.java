/*
 * Loads and shows interstitial ads through a static InterstitialInterface supplied by an external
 * SDK. The constructor stores the AdInstance and activity in static fields and registers with
 * Event as interstitial listener, and also as Unity listener unless auto interstitials are
 * disabled. start posts adCheckRunnable on the main handler, which asks the SDK to load with an
 * sdkListener that only logs. show later asks the SDK to display on the current activity's UI
 * thread if ads are still enabled, and a detach event for the stored activity clears the
 * singleton.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ssd.events.DisableAdAppListener;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;
import com.ssd.events.SdkListener;
import com.ssd.utils.Logger;

public class Interstitial extends ShowInterstitial implements DisableAdAppListener {


    private static final String TAG = "SSDLOG-Wrapper-interstitial";


    private static volatile Interstitial instance = null;
    /**
     * Static, so a new Interstitial overwrites the activity and AdInstance that the static
     * runnable and show() use.
     */
    private static Activity activity;
    static final Handler handler = new Handler(Looper.getMainLooper());
    static AdInstance adInstance;
    static InterstitialInterface interstitialInterface;

    public static Interstitial getInstance(AdInstance adInstance, Activity activity) {
        if (instance == null) {
            synchronized (Interstitial.class) {
                try {
                    instance = new Interstitial(adInstance, activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return instance;
    }

    public Interstitial(AdInstance adInstance, Activity activity) {
        Interstitial.adInstance = adInstance;
        Interstitial.activity = activity;
        Logger.d(TAG, "Interstitial initialization");

        adInstance.addDisableAdAppListener(this);

        // Unity events are routed here only when auto interstitials stay enabled.
        if (!adInstance.isDisableAutoInterstitial()) {
            Event.setUnityAppListener(this);
        }
        Event.setInterstitialAppListener(this);
        // Once the activity is destroyed, the next AdInstance gets an Interstitial of its own.
        Rx.subscribe(Wrapper.events, "activity_on_detached_from_window")
                .filter(e -> e.get("value") == activity)
                .first()
                .subscribe(e -> instance = null);
    }

    public void start() {
        // Removing first means repeated start calls leave a single pending load.
        handler.removeCallbacks(adCheckRunnable);
        handler.post(adCheckRunnable);
    }

    /**
     * Every callback only logs, so a failed load is not retried here.
     */
    private static SdkListener sdkListener = new SdkListener() {

        @Override
        public void request(String sdkInfo) {
            Logger.d(TAG, "request: " + sdkInfo);
        }

        @Override
        public void closed(String sdkInfo) {

        }

        @Override
        public void loaded(String sdkInfo) {
            Logger.d(TAG, "loaded: " + sdkInfo);
        }

        @Override
        public void failed(String sdkInfo) {
            Logger.d(TAG, "failed: " + sdkInfo);
        }

        @Override
        public void shown(String sdkInfo) {
            Logger.d(TAG, "shown: " + sdkInfo);
        }

        @Override
        public void clicked(String sdkInfo) {
            Logger.d(TAG, "clicked: " + sdkInfo);
        }

    };

    static Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (adInstance.isAdDisabled()) {
                Logger.i(TAG, "Can't show banner, ads disabled");
            } else {
                Logger.d(TAG, "load interstitial");
                // With no interface set, the load is skipped without any log.
                if (interstitialInterface != null)
                    interstitialInterface.loadInterstitial(activity, sdkListener);
            }
        }
    };

    @Deprecated
    public static boolean isReady() {
        // Always returns false whatever the SDK state.
        return false;
    }

    /**
     * показ интер
     */
    public static void show() {
        if (interstitialInterface != null) {
            Logger.d(TAG, "Try to show interstitial");
            // Uses the AdInstance's currentActivity, not the activity stored at construction.
            adInstance.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Ads-disabled is checked again when the runnable runs on the UI thread.
                    if (!adInstance.isAdDisabled()) {
                        interstitialInterface.showInterstitial();
                    } else {
                        Logger.i(TAG, "can't show video, ads disabled");
                    }
                }
            });
        } else {
            Logger.d(TAG, "interstitial didn't integrated");
        }

    }

    @Override
    public boolean isAdDisabled() {
        return adInstance.isAdDisabled();
    }

    @Override
    public void disableAd(DisableAdListener listener) {
        // Publishes disable_ad, cancels a pending load, then tells the SDK.
        Rx.publish(Wrapper.events, "disable_ad", TAG);
        handler.removeCallbacks(adCheckRunnable);

        if (interstitialInterface != null) {
            interstitialInterface.disableAd();
        }
    }

    /**
     * Инициализация интерстишала внешнего sdk
     */
    public static void setInterstitialInterface(InterstitialInterface interstitialInterfaceSdk) {
        // A null argument is ignored and keeps the interface already set.
        if (interstitialInterfaceSdk != null)
            interstitialInterface = interstitialInterfaceSdk;
    }

}
