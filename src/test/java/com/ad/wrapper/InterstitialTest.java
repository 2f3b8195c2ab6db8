package com.ad.wrapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ssd.events.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Drains the main looper first so posted callbacks have logged, then returns only the message
     * texts in order. ShadowLog keeps messages across calls until cleared, so earlier entries stay
     * in the list.
     */
    private static List<String> log() {
        shadowOf(getMainLooper()).idle();
        return ShadowLog.getLogsForTag("SSDLOG-Wrapper-interstitial").stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void theAppsRequestShowsTheLoadedInterstitial() throws Exception {
        Host.start(true, new JSONObject());
        assertTrue(log().contains("loaded: StandInAdNetwork"));

        Event.showInterstitial();
        assertTrue(log().contains("shown: StandInAdNetwork"));
    }

    @Test
    public void automaticInterstitialIsShownUnlessTheKeysDisableIt() throws Exception {
        Host.start(true, new JSONObject());
        Event.showAutoInterstitial();
        assertTrue(log().contains("shown: StandInAdNetwork"));

        // Without clearing, the "shown" message from the first start would still be in the log and
        // the assertFalse below would fail.
        ShadowLog.clear();
        // Passes the "DisableAutoInterstitial" key set to true. The automatic request must then
        // show nothing, while the explicit request still shows the ad.
        Host.start(true, new JSONObject().put("DisableAutoInterstitial", true));
        Event.showAutoInterstitial();
        assertFalse(log().contains("shown: StandInAdNetwork"));
        Event.showInterstitial();
        assertTrue(log().contains("shown: StandInAdNetwork"));
    }

    @Test
    public void disabledAdsShowNothing() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject());
        List<Object> published = new ArrayList<>();
        // Collects each value published under "disable_ad". The check below expects disableAd to
        // publish exactly once.
        Rx.subscribe(Wrapper.events, "disable_ad").subscribe(published::add);

        adInstance.disableAd(() -> { });
        Event.showInterstitial();

        assertEquals(1, published.size());
        List<String> log = log();
        assertTrue(log.contains("can't show video, ads disabled"));
        assertFalse(log.contains("shown: StandInAdNetwork"));
    }

    @Test
    public void withoutANetworkNothingIsLoadedOrShown() throws Exception {
        Host.start(false, new JSONObject());
        Event.showInterstitial();

        assertTrue(log().contains("interstitial didn't integrated"));
        assertFalse(log().contains("loaded: StandInAdNetwork"));
    }

    @Test
    public void theNextActivityGetsItsOwnInterstitialOnceTheFirstIsDestroyed() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject());
        Interstitial first = Interstitial.getInstance(adInstance, adInstance.currentActivity);

        // Destroys the first activity before a second AdInstance is built on a new activity with
        // empty keys and no wrappers. Asking getInstance again with the same adInstance must then
        // give a different object.
        Host.controller.pause().stop().destroy();
        new AdInstance(Robolectric.buildActivity(Activity.class).create().get(), new JSONObject(), null);
        assertNotSame(first, Interstitial.getInstance(adInstance, adInstance.currentActivity));
    }
}
