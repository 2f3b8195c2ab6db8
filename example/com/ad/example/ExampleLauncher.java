package com.ad.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.ssd.analytics.EventGenerator;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Runs HostActivity under Robolectric, the host here, and prints the SDK's log: the banner shown
 * and refreshed, the interstitial loaded and shown on the app's request, Flurry's events.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() {
        // Prints the SDK's log lines to standard output so a run shows them.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(HostActivity.class).setup();
        // Runs the tasks that the activity's start posted to the main looper before the app's
        // event and request are sent.
        shadowOf(getMainLooper()).idle();
        EventGenerator.generateWinLevelEvent("3", "easy");
        Event.showInterstitial();
        // Moves the looper's clock 15 seconds on and runs what falls due in that time, so the
        // banner's refresh reaches the log too.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
    }
}
