/*
 * Robolectric tests that launch a Flurry module through Host and read what it logs under the
 * FlurryAgent tag, checking session counting, event naming and bus messages. Each expected line is
 * event NAME followed by a map string holding the total and day counters as JSON. EventGenerator's
 * listeners and the Wrapper bus are static and outlive each test, which is why events() removes
 * duplicates and several tests clear the log right after launching.
 */
package com.ad.flurry;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ad.wrapper.Host;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.analytics.EventGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {

    /**
     * What the agent was given, "event NAME {PARAMETERS}" a line, each once: the Flurry instances of
     * earlier tests still listen on the static EventGenerator and bus, and log the same again.
     */
    private static List<String> events() {
        // Runs pending main-looper tasks first, so anything posted there has logged before the log
        // is read.
        shadowOf(getMainLooper()).idle();
        return ShadowLog.getLogsForTag("FlurryAgent").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith("event ")).distinct().collect(Collectors.toList());
    }

    /**
     * Builds the data part expected for a session; for example, session(2, 2) gives
     * {data={"session_number":2,"session_day_number":2}}.
     */
    private static String session(int number, int dayNumber) {
        return "{data={\"session_number\":" + number + ",\"session_day_number\":" + dayNumber + "}}";
    }

    private static void launch() throws Exception {
        Host.start(false, new JSONObject().put("FlurryID", "KEY"), new Flurry());
    }

    @Test
    public void sessionAndTheAppsEventsReachFlurry() throws Exception {
        launch();
        EventGenerator.generateWinLevelEvent("3", "easy");

        List<String> events = events();
        // The first launch logs both session_first and session_start with totals 1 and 1, and the
        // app's event carries the same counters.
        assertTrue(events.contains("event session_first. " + session(1, 1)));
        assertTrue(events.contains("event session_start. " + session(1, 1)));
        assertTrue(events.contains("event level_win.3.easy " + session(1, 1)));
    }

    @Test
    public void laterLaunchesCountTheSessionsInAllAndToday() throws Exception {
        launch();
        // Clearing the log after the first launch leaves only the second launch's lines: both
        // counters at 2 and no session_first.
        ShadowLog.clear();
        launch();
        assertEquals(List.of("event session_start. " + session(2, 2)), events());

        Context context = RuntimeEnvironment.getApplication();
        // Storing an earlier day makes isFirstLaunchOfDay true on the next launch, so the day
        // count restarts while the total goes on: total 3, day 1.
        context.getSharedPreferences("flurry_session", Context.MODE_PRIVATE)
                .edit().putString("session_day", "2000-01-01").apply();
        ShadowLog.clear();
        launch();
        assertEquals(List.of("event session_start. " + session(3, 1)), events());
    }

    @Test
    public void customEventIsNamedFromItsJson() throws Exception {
        launch();
        ShadowLog.clear();
        // Three cases in order: a named event, JSON without a name, and text that is not JSON.
        EventGenerator.generateCustomEvent("{\"custom_event_name\":\"bonus\",\"coins\":\"5\"}");
        EventGenerator.generateCustomEvent("{\"coins\":\"5\"}");
        EventGenerator.generateCustomEvent("not json");

        List<String> events = events();
        assertTrue(events.get(0).startsWith("event bonus. {"));
        assertTrue(events.get(0).contains("coins=5"));
        // The name key is taken out of the parameters once it has been used as the event name.
        assertFalse(events.get(0).contains("custom_event_name"));
        assertTrue(events.get(1).startsWith("event custom {"));
        assertTrue(events.get(1).contains("coins=5"));
        // Text that cannot be parsed is logged as custom with only the session data.
        assertEquals("event custom " + session(1, 1), events.get(2));
    }

    @Test
    public void analyticEventMessagesReachFlurryWithTheirMap() throws Exception {
        launch();
        ShadowLog.clear();
        // A message with no map logs its value as the event name, followed by just the session
        // data.
        Rx.publish(Wrapper.events, "analytic_event", "plain");
        Map<String, Object> message = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        map.put("place", "menu");
        message.put("name", "analytic_event");
        message.put("value", "tapped");
        message.put("map", map);
        // The message is built by hand because Rx.publish only sets name and value, and this case
        // needs an extra map entry.
        Wrapper.events.onNext(message);

        List<String> events = events();
        assertTrue(events.contains("event plain. " + session(1, 1)));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("event tapped. {") && e.contains("place=menu")
                && e.contains("\"session_number\":1")));
    }
}
