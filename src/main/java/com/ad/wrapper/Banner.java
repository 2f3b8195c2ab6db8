/*
 * Shows a banner ad inside a transparent PopupWindow at the bottom of one host activity and
 * refreshes it on a timer. adCheckRunnable, run on a main-looper Handler, empties the Substrate
 * container, takes a view from the static BannerInterface, places it hidden and asks the SDK to
 * load it. The sdkListener callbacks then reveal the view, add a close cross and re-post the
 * runnable, or on failure fall back to a cached cross-promo banner. Window attach and detach
 * events from Wrapper.events show the popup and end this instance, and disableAd stops the refresh
 * and empties the popup.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ssd.events.BannerAppListener;
import com.ssd.events.BannerListener;
import com.ssd.events.DisableAdAppListener;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;
import com.ssd.events.SdkListener;
import com.ssd.utils.Logger;
import com.ssd.utils.Substrate;
import com.ssd.utils.Views;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class Banner implements BannerAppListener, DisableAdAppListener {
    private static final String TAG = "SSDLOG-Wrapper-bw";

    private static final String BANNER_TYPE = "0";
    /**
     * Refresh delay in milliseconds: 15 * 1000 = 15000 ms, re-posted after each shown or failed
     * callback.
     */
    private static final int DEFAULT_REFRESH_RATE = 15 * 1000;

    private static volatile Banner instance = null;
    /**
     * Static, so every Banner uses whatever setBannerInterface last stored; it stays null until a
     * non-null interface is set.
     */
    private static BannerInterface bannerInterface;
    /**
     * Bound to the main looper, so adCheckRunnable runs on the UI thread, and
     * removeCallbacksAndMessages(null) on it cancels every pending refresh.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    AdInstance adInstance;
    PopupWindow popupWindow;
    Activity activity;
    Substrate substrate;
    Substrate.HPosition hPosition;
    Substrate.VPosition vPosition;
    public int width;
    public int height;
    BannerListener bannerListener;
    /**
     * Layout params of the current banner view, cast to RelativeLayout.LayoutParams; setImgParams
     * sizes the cross and the popup from them.
     */
    RelativeLayout.LayoutParams bannerParams;
    View multiBanner;
    ImageView bannerCross;
    /**
     * Makes shown() act once per refresh cycle; adCheckRunnable resets it to false before each
     * load.
     */
    boolean shown;
    /**
     * Wrapper that holds bannerCross; setImgParams builds a new one on each call.
     */
    RelativeLayout imageViewRL;



    /**
     * The null check runs outside the lock and is not repeated inside it, so two threads that both
     * see null can each build a Banner; the later assignment wins. A later call with a different
     * activity still returns the first instance while the first activity lives.
     */
    public static Banner getInstance(AdInstance adInstance, Activity activity) {
        if (instance == null) {
            synchronized (Banner.class) {
                try {
                    instance = new Banner(adInstance, activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return instance;
    }

    /**
     * Any exception while opening or decoding the asset is swallowed, so the result is null when
     * the file is missing or unreadable; the stream is closed in finally on both paths.
     */
    public Drawable loadDrawableFromAssets(Context context, String fileName){
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            inputStream = context.getAssets().open(fileName);
            drawable = Drawable.createFromStream(inputStream, null);
        } catch (Exception e){
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception e){
                }
            }
        }
        return drawable;
    }


    public Banner(AdInstance adInstance, Activity activity) {
        this.activity = activity;
        this.adInstance = adInstance;
        Logger.d(TAG, "Banner initialization");
        // Positions are resolved once here, while setImgParams re-reads the raw position strings
        // on each call.
        hPosition = Substrate.HPosition.detectPosition(adInstance.horizontalBannerPosition());
        vPosition = Substrate.VPosition.detectPosition(adInstance.verticalBannerPosition());

        popupWindow = new PopupWindow(activity);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only attach events for this same activity object pass, and only while ads are enabled;
        // each one re-shows the popup on the main thread.
        Subscription attached = Rx.subscribe(Wrapper.events, "activity_on_attached_to_window")
                .filter(i -> !adInstance.isAdDisabled())
                .map(e -> e.get("value"))
                .cast(Activity.class)
                .filter(resumedActivity -> resumedActivity == activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    // The host's system UI visibility is copied into the content view so the popup
                    // matches the host window.
                    popupWindow.getContentView().setSystemUiVisibility(a.getWindow().getDecorView().getSystemUiVisibility());
                    // Anchored at the bottom with zero offsets; the popup size comes from the
                    // later update calls.
                    popupWindow.showAtLocation(a.getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
                });
        // Once the owning activity is destroyed, its refresh and subscription stop and the next
        // AdInstance gets a Banner of its own.
        Rx.subscribe(Wrapper.events, "activity_on_detached_from_window")
                .filter(e -> e.get("value") == activity)
                .first()
                .subscribe(e -> {
                    attached.unsubscribe();
                    // Drops any pending refresh so adCheckRunnable does not touch this activity
                    // after its window is gone.
                    handler.removeCallbacksAndMessages(null);
                    instance = null;
                });

        // runOnUiThread runs at once on the UI thread and otherwise posts to the main queue; the
        // handler.post below goes to that same queue later, so substrate exists before
        // adCheckRunnable uses it either way.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                substrate = new Substrate(activity);
                Views.removeFromParent(substrate);
                popupWindow.setContentView(substrate);
            }
        });
        // Clears anything already queued on this handler so the first refresh runs once, right
        // away.
        handler.removeCallbacksAndMessages(null);
        handler.post(adCheckRunnable);


        adInstance.addDisableAdAppListener(this);

        bannerCross = new ImageView(activity);
        // If the asset cannot be loaded the drawable is null and the cross shows no image.
        bannerCross.setImageDrawable(loadDrawableFromAssets(activity, "cross.png"));
        // Stays hidden until enableCross makes it visible.
        bannerCross.setVisibility(View.GONE);
        bannerCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "Cross clicked");
                Rx.publish(Wrapper.events, "cross_clicked", TAG);
                Event.showInnerInApp();
            }
        });
    }



    /**
     * Does nothing; the constructor already posts the first refresh.
     */
    public void start() {
    }

    /**
     * Receives the load outcome of each refresh started by adCheckRunnable and drives the next
     * step.
     */
    private SdkListener sdkListener = new SdkListener() {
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

            // The failed view is removed and a retry is set for 15000 ms before the cross-promo
            // attempt; if a promo shows, shown("Promo") cancels and re-posts it, so the next
            // refresh comes about 15.5 s after the failure.
            Views.removeFromParent(multiBanner);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(adCheckRunnable, DEFAULT_REFRESH_RATE);
            ShowCrossPromo();
        }

        private void ShowCrossPromo() {
            // With no cached cross-promo banner nothing is shown until the retry fires.
            if (adInstance.hasCrossPromoBannerCached()) {
                multiBanner = adInstance.GetCrossPromoBanner();
                bannerParams = (RelativeLayout.LayoutParams) multiBanner.getLayoutParams();
                // Size comes from AdInstance here, not from measuring the view.
                width = adInstance.GetCrossPromoBannerWidth();
                height = adInstance.GetCrossPromoBannerHeight();
                setView(multiBanner);
                enableCross();
                adInstance.ChangeCrossPromoBanner();
                Logger.d(TAG, "Cached banner shown");
                // After 500 ms, shown("Promo") runs on the main thread, which reveals the view,
                // notifies the listener and restarts the 15 s timer.
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(x -> shown("Promo"));
            }
        }

        @Override
        public void shown(String sdkInfo) {
            // Later shown calls in the same cycle are ignored, so the listener fires and the timer
            // restarts once per cycle.
            if (!shown) {
                shown = true;
                Logger.d(TAG, "shown: " + sdkInfo);

                enableCross();

                // adCheckRunnable set the view INVISIBLE while it loaded.
                multiBanner.setVisibility(View.VISIBLE);

                if (bannerListener != null) {
                    bannerListener.onBannerShown();
                }
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(adCheckRunnable, DEFAULT_REFRESH_RATE);
            }

        }

        // Acts only when AdInstance allows the cross; the old wrapper is detached first so it can
        // be added again without a parent clash.
        private void enableCross() {
            if (adInstance.enableCross()) {
                Views.removeFromParent(imageViewRL);
                setImgParams();
                substrate.addView(imageViewRL, hPosition, vPosition);
                bannerCross.setVisibility(View.VISIBLE);
            }
        }

        public void setImgParams() {
            String verticalPosition = adInstance.verticalBannerPosition();
            String horizontalPosition = adInstance.horizontalBannerPosition();
            // The cross is a square of banner height * 3 / 7 in integer math, e.g. a 100 px banner
            // gives 300 / 7 = 42 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerParams.height * 3 / 7, bannerParams.height * 3 / 7);
            // The cross goes to the vertical side facing away from a top banner (bottom) and to
            // the top otherwise, and to the right unless the banner is on the right; a pair
            // matching none of these branches adds no rule, leaving the cross at the top-left
            // default.
            if (verticalPosition.equals("top") && horizontalPosition.equals("center")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (verticalPosition.equals("bottom") && horizontalPosition.equals("center")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (verticalPosition.equals("center") && horizontalPosition.equals("center")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (verticalPosition.equals("top") && horizontalPosition.equals("left")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (verticalPosition.equals("bottom") && horizontalPosition.equals("left")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (verticalPosition.equals("center") && horizontalPosition.equals("left")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (verticalPosition.equals("top") && horizontalPosition.equals("right")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (verticalPosition.equals("bottom") && horizontalPosition.equals("right")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (verticalPosition.equals("center") && horizontalPosition.equals("right")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            bannerCross.setLayoutParams(layoutParams);
            // A view can have only one parent, so the cross leaves the old wrapper before a new
            // one is built.
            if (imageViewRL != null)
                imageViewRL.removeView(bannerCross);
            imageViewRL = new RelativeLayout(activity);

            // The wrapper grows by the cross width sideways and half the cross height downward: a
            // 320x100 banner with a 42 px cross gives 362 x 121; a MATCH_PARENT width stays full
            // width.
            if (bannerParams.width != FrameLayout.LayoutParams.MATCH_PARENT) {
                layoutParams = new RelativeLayout.LayoutParams(bannerParams.width + layoutParams.width, bannerParams.height + layoutParams.height / 2);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerParams.height + layoutParams.height / 2);
            }

            imageViewRL.setLayoutParams(layoutParams);


            imageViewRL.addView(bannerCross);
            // The popup is resized to the wrapper so the cross is not clipped.
            popupWindow.update(0, 0, layoutParams.width, layoutParams.height);
        }

        @Override
        public void clicked(String sdkInfo) {
            Logger.d(TAG, "clicked: " + sdkInfo);
            if (bannerListener != null) {
                bannerListener.onBannerClicked();
            }
        }
    };

    /**
     * One refresh cycle; it runs on the main handler and does the view work inside runOnUiThread.
     */
    public Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "beginRunnable " + adCheckRunnable.toString());
            if (adInstance.isAdDisabled()) {
                Logger.i(TAG, "Can't show banner, ads disabled");
            } else {

                shown = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the previous banner and cross before the new view is placed.
                        substrate.removeAllViews();
                        if (bannerInterface != null) {
                            multiBanner = bannerInterface.getBanner();
                            if (multiBanner != null) {
                                bannerParams = (RelativeLayout.LayoutParams) multiBanner.getLayoutParams();
                                // getWidth and getHeight report 0 for a view not yet laid out, so
                                // these can be 0 until a later layout.
                                width = multiBanner.getWidth();
                                height = multiBanner.getHeight();
                                multiBanner.setVisibility(View.INVISIBLE);
                                setView(multiBanner);
                                // The popup takes the view's declared size while the SDK loads.
                                popupWindow.update(0, 0, bannerParams.width, bannerParams.height);
                                // From here the sdkListener callbacks decide whether the view is
                                // revealed or replaced.
                                bannerInterface.loadBanner(activity, sdkListener);
                            } else {
                                // With isCrossPromoStandardNeeded off, this path schedules no
                                // further refresh.
                                if (AdInstance.isCrossPromoStandardNeeded) {
                                    Logger.d(TAG, "Banner view is null");
                                    sdkListener.failed("banner");
                                }
                            }
                        } else {
                            if (AdInstance.isCrossPromoStandardNeeded) {
                                Logger.d(TAG, "Banner is not integrated");
                                Logger.d(TAG, "Try show cross promo");
                                sdkListener.failed("banner");
                            }
                        }
                    }
                });
            }
            Logger.d(TAG, "endRunnable " + adCheckRunnable.toString());
        }
    };

    final void setView(View adView) {
        Views.removeFromParent(adView);
        substrate.addView(adView, hPosition, vPosition);
    }

    @Override
    public int getBannerWidthPixel() {
        // 0 after disableAd, and possibly 0 when read from a view that was not yet laid out.
        return width;
    }

    @Override
    public int getBannerHeightPixel() {
        return height;
    }

    @Override
    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public boolean isAdDisabled() {
        return adInstance.isAdDisabled();
    }

    @Override
    public void disableAd(DisableAdListener listener) {
        Logger.d(TAG, "disableAd");

        // Pending refreshes are cancelled first so none rebuilds the popup after it is emptied;
        // the attach subscription also checks isAdDisabled and will not show it again.
        handler.removeCallbacksAndMessages(null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                substrate.removeAllViews();
                substrate.destroyDrawingCache();
                // Detaches the container from the popup, so a later refresh has to add it back.
                Views.removeFromParent(substrate);
                width = 0;
                height = 0;
            }
        });
        if (bannerInterface != null) {
            bannerInterface.disableAd();
        }
    }

    /**
     * Инициализация баннера внешнего sdk
     */
    public static void setBannerInterface(BannerInterface bannerInterfaceSdk) {
        // A null argument is ignored and keeps the interface already set.
        if (bannerInterfaceSdk != null)
            bannerInterface = bannerInterfaceSdk;
    }

}
