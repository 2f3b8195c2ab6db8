/*
 * Robolectric tests of the Banner module, driven through Host, AdInstance and the main looper's
 * fake clock. They cover showing in a popup, the 15-second refresh, the cross-promo fallback,
 * placement from the keys, the cross, disabling ads and handing over to a new activity. Banner is
 * reached through getInstance with the AdInstance's current activity, and its package-visible
 * fields are read directly. idleFor advances time so timers fire without real waiting, except
 * where a callback depends on real elapsed time.
 */
package com.ad.wrapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ssd.events.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private static Banner banner(AdInstance adInstance) {
        // Calls getInstance with the same activity AdInstance's constructor used, so the test
        // inspects the banner bound to that activity.
        return Banner.getInstance(adInstance, adInstance.currentActivity);
    }

    @Test
    public void bannerIsShownInThePopupAndRefreshedEvery15Seconds() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject());
        Banner banner = banner(adInstance);

        // Right after start, the popup is showing and the banner, inside the substrate, and its
        // cross are both visible.
        assertTrue(banner.popupWindow.isShowing());
        View first = banner.multiBanner;
        assertSame(banner.substrate, first.getParent());
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, banner.bannerCross.getVisibility());

        // Advancing 15 seconds fires one refresh, which replaces multiBanner with a new view in
        // the same substrate.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNotSame(first, banner.multiBanner);
        assertSame(banner.substrate, banner.multiBanner.getParent());
        assertEquals(View.VISIBLE, banner.multiBanner.getVisibility());
    }

    @Test
    public void withoutANetworkTheCachedCrossPromoBannersAreShownInTurn() throws Exception {
        AdInstance adInstance = Host.start(false, new JSONObject());
        List<View> promos = new ArrayList<>();
        // Two 300x60 promos are cached so the test can see the banner move from the first to the
        // second.
        for (int i = 0; i < 2; i++) {
            View promo = new View(adInstance.currentActivity);
            promo.setLayoutParams(new RelativeLayout.LayoutParams(300, 60));
            adInstance.addCrossPromoBanner(promo);
            promos.add(promo);
        }
        Banner banner = banner(adInstance);

        // With no network banner, the first refresh falls back on the promo at index 0, and the
        // banner reports that promo's 300 by 60 size.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertSame(promos.get(0), banner.multiBanner);
        assertSame(banner.substrate, promos.get(0).getParent());
        assertEquals(300, banner.getBannerWidthPixel());
        assertEquals(60, banner.getBannerHeightPixel());
        // the promo is reported shown after 500 ms of real time, which restarts the 15 s wait
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();

        // The next refresh shows the second promo; with two cached, ChangeCrossPromoBanner moves
        // the index from 0 to (0 + 1) % 2 = 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertSame(promos.get(1), banner.multiBanner);
        assertSame(banner.substrate, promos.get(1).getParent());
    }

    @Test
    public void crossPromoIsNotTriedWhenTheKeysDoNotNeedIt() throws Exception {
        // CrossPromoStandardNeeded set to false turns off the static isCrossPromoStandardNeeded in
        // AdInstance's constructor.
        AdInstance adInstance = Host.start(false, new JSONObject().put("CrossPromoStandardNeeded", false));
        View promo = new View(adInstance.currentActivity);
        promo.setLayoutParams(new RelativeLayout.LayoutParams(300, 60));
        adInstance.addCrossPromoBanner(promo);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Even with a promo cached and 30 seconds passed, the substrate has no children, so
        // neither a banner nor a cross was placed.
        assertEquals(0, banner(adInstance).substrate.getChildCount());
    }

    @Test
    public void bannerAndCrossArePlacedAsTheKeysSayAndTheCrossOpensTheInAppOffer() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject()
                .put("BannerVerticalPosition", "top").put("BannerHorizontalPosition", "right"));
        List<Map<String, Object>> published = new ArrayList<>();
        // Collects every cross_clicked message published on the shared bus during this test.
        Rx.subscribe(Wrapper.events, "cross_clicked").subscribe(published::add);
        boolean[] opened = {false};
        Event.setInnerInAppListener(() -> opened[0] = true);
        Banner banner = banner(adInstance);

        RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) banner.multiBanner.getLayoutParams();
        // Substrate.addView copies the view's own width, here 320, and adds the ALIGN_PARENT_TOP
        // and ALIGN_PARENT_RIGHT rules that detectPosition gives for "top" and "right".
        assertEquals(320, placed.width);
        assertTrue(placed.getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0
                && placed.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        // a top-right banner gets its cross at the bottom left of the cross's box
        int[] rules = ((RelativeLayout.LayoutParams) banner.bannerCross.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        // The cross's width is three sevenths of 50 in integer arithmetic: 150 / 7 = 21.
        assertEquals(50 * 3 / 7, banner.bannerCross.getLayoutParams().width);

        // performClick returns true only when a click listener is set. One click publishes exactly
        // one cross_clicked message and reaches the InnerInAppListener, which only Event holds.
        assertTrue(banner.bannerCross.performClick());
        assertEquals(1, published.size());
        assertTrue(opened[0]);
    }

    @Test
    public void crossIsLeftOutWhenTheKeysDisableIt() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject().put("EnableCross", false));
        Banner banner = banner(adInstance);

        // With EnableCross false, the banner is the substrate's only child and the cross view
        // stays GONE.
        assertEquals(1, banner.substrate.getChildCount());
        assertEquals(View.GONE, banner.bannerCross.getVisibility());
    }

    @Test
    public void disablingAdsDismissesThePopupAndStopsTheRefresh() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject());
        Banner banner = banner(adInstance);
        int[] told = {0};

        // disableAd tells each registered DisableAdAppListener, then calls the lambda once; 30
        // seconds then pass with no refresh bringing the banner back.
        adInstance.disableAd(() -> told[0]++);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(1, told[0]);
        assertFalse(banner.popupWindow.isShowing());
        // Once ads are off, the reported width and height are 0 and the substrate is empty.
        assertEquals(0, banner.getBannerWidthPixel());
        assertEquals(0, banner.getBannerHeightPixel());
        assertEquals(0, banner.substrate.getChildCount());
    }

    @Test
    public void aDestroyedActivityStopsItsBannerAndTheNextActivityGetsItsOwn() throws Exception {
        AdInstance adInstance = Host.start(true, new JSONObject());
        Banner banner = banner(adInstance);
        View shown = banner.multiBanner;

        // After the host activity is destroyed and 30 seconds pass, multiBanner still holds the
        // same view, so no refresh replaced it.
        Host.controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(shown, banner.multiBanner);

        Activity next = Robolectric.buildActivity(Activity.class).create().get();
        // A new AdInstance with no wrappers and a null Bundle still yields a banner bound to the
        // new activity rather than the old one.
        assertSame(next, banner(new AdInstance(next, new JSONObject(), null)).activity);
    }
}
