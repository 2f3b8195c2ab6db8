/*
 * Resets the singletons and event listeners an earlier test left, then builds a Robolectric
 * activity and creates an AdInstance on it with the given keys and wrappers. When asked, it first
 * installs one StandInAdNetwork as both the banner and the interstitial interface. It then drives
 * the activity to visible and drains the main looper.
 */
package com.ad.wrapper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adnetwork.StandInAdNetwork;
import com.ssd.events.Event;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the SDK as a game's activity does, after clearing what an earlier test left in its
 * singletons.
 */
public class Host {
    /**
     * Kept static so a test can later drive this same activity through pause, stop and destroy.
     */
    static ActivityController<Activity> controller;

    public static AdInstance start(boolean withNetwork, JSONObject keys, Wrapper... wrappers) throws Exception {
        clear(Banner.class, "instance");
        clear(Banner.class, "bannerInterface");
        clear(Interstitial.class, "instance");
        clear(Interstitial.class, "interstitialInterface");
        // Nulling these listeners keeps callbacks registered by a previous test from receiving
        // this test's events.
        Event.setUnityAppListener(null);
        Event.setInterstitialAppListener(null);
        Event.setInnerInAppListener(null);

        controller = Robolectric.buildActivity(Activity.class).create();
        if (withNetwork) {
            StandInAdNetwork network = new StandInAdNetwork(controller.get());
            Banner.setBannerInterface(network);
            Interstitial.setInterstitialInterface(network);
        }
        AdInstance adInstance = new AdInstance(controller.get(), keys, null, wrappers);
        controller.start().resume().visible();
        // Runs any work posted to the main looper during create, start and resume, so that work
        // has happened before the caller uses the instance.
        shadowOf(getMainLooper()).idle();
        return adInstance;
    }

    /**
     * Reflection reaches private static fields, but getDeclaredField finds only fields declared in
     * owner itself. A missing name throws NoSuchFieldException, and an instance field throws
     * NullPointerException because no object is given.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
