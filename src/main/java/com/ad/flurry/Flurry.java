/*
 * Connects the app's analytics sources to the Flurry SDK and stamps every outgoing event with
 * session counters. onCreate reads the Flurry ID and the stored counters, starts the agent,
 * registers a session listener and an EventGenerator listener, and subscribes to "analytic_event"
 * messages on the wrapper event bus. Each listener callback builds a dotted event name and hands
 * Flurry a map whose "data" entry is a JSON string carrying session_number and session_day_number.
 * The counters and the first-launch flag live in static fields shared by onCreate, the session
 * listener and both payload builders, so the value they hold when an event fires decides what gets
 * reported.
 */
package com.ad.flurry;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.ad.flurry.Utils.SessionManager;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.ssd.analytics.EventGenerator;
import com.ssd.analytics.EventsListener;
import com.ssd.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class Flurry extends Wrapper {


    private static final String TAG = "SSDLOG-Flurry";
    /**
     * Each event-name constant is a prefix: the callbacks below append their arguments with "."
     * separators, and even argument-less names get a trailing ".", so Flurry sees names such as
     * "session_start." rather than the bare constant.
     */
    private static final String GAME_OVER_EVENT_NAME = "game_over";
    private static final String LEVEL_WIN_EVENT_NAME = "level_win";
    private static final String LEVEL_LOSE_EVENT_NAME = "level_lose";
    private static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME = "inapp_purchase_completed";
    private static final String IN_APP_PURCHASE_FAILED_EVENT_NAME = "inapp_purchase_failed";
    private static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME = "inapp_purchase_cancelled";
    private static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME = "inapp_purchase_restored";
    private static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME = "inapp_purchase_refunded";
    private static final String CUSTOM_EVENT = "custom";
    private static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME = "inapp_item_button_click";
    private static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME = "inapp_shop_button_click";
    private static final String LEVEL_START_EVENT_NAME = "level_start";
    private static final String BUTTON_CLICK_EVENT_NAME = "button_click";
    private static final String START_SCENE_EVENT_NAME = "scene_start";
    public static final String APP_START_EVENT_NAME = "app_start";
    private static final String LOOT_CONSUME_EVENT_NAME = "loot_consume";
    private static final String LOOT_APPEND_EVENT_NAME = "loot_append";
    private static final String SESSION_START = "session_start";
    private static final String SESSION_FIRST = "session_first";
    public static final String FIELD_INNER_ID = "inner_id";

    /**
     * These two keys are written inside the JSON string stored under the "data" entry of every
     * payload map, by both getEventData and insertEventData.
     */
    private static final String SESSION_DAY_NUMBER = "session_day_number";
    private static final String SESSION_NUMBER = "session_number";


    /**
     * Static and volatile because the Flurry session callback and the event callbacks both write
     * or read them, possibly from different threads. They stay at 1 until onCreate or
     * onSessionStarted replaces them.
     */
    private static volatile int sessionDayNumber = 1;
    private static volatile int sessionNumber = 1;
    /**
     * Set in onCreate from SessionManager and cleared by sessionFirstEvent, so the session_first
     * event goes out at most once after each time onCreate sets it to true.
     */
    private static boolean isFirst = false;
    /**
     * Held statically because the static session listener has no activity of its own, and every
     * SessionManager call inside it needs a context.
     */
    private static Application application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        application = activity.getApplication();
        isFirst = SessionManager.isFirstLaunch(application);
        String appId = keysJson.optString("FlurryID");
        Logger.i(TAG, "Init id: " + appId);
        // On the first launch of a day the day counter restarts at 1. Otherwise it is the stored
        // count plus one, an estimate of the session about to begin. For example, a stored value
        // of 2 gives 3. onSessionStarted later overwrites both counters with the stored values.
        if (SessionManager.isFirstLaunchOfDay(activity)) {
            sessionDayNumber = 1;
        } else {
            sessionDayNumber = SessionManager.getSessionDayNumber(activity) + 1;
        }
        // The same look-ahead applies to the overall count: a stored 7 gives 8 until the session
        // callback refreshes it.
        sessionNumber = SessionManager.getSessionNumber(activity) + 1;

        // Flurry's own logging is turned on only when the host app's BuildConfig.DEBUG is true, or
        // when that flag can't be read.
        new FlurryAgent.Builder()
                .withLogEnabled(isDebugBuild(activity))
                .build(activity, appId);
        // The session listener must be attached here, after application and isFirst are set above,
        // because its callback reads both.
        FlurryAgent.setFlurryAgentListener(flurryAgentListener);
        EventGenerator.addAnalyticsListener(eventsListener);

        // Forward analytic events from the wrapper event bus to Flurry
        Rx.subscribe(Wrapper.events, "analytic_event")
                .concatMap(m ->
                        Observable.zip(Observable.just(m.get("value"))
                                .cast(String.class)
                                .map(s -> s + "."),
                                Observable.just(m.containsKey("map"))
                                        .filter(b -> b)
                                        .map(ignored -> m.get("map"))
                                        .map(o -> (Map<String, String>) o)
                                        .defaultIfEmpty(null)
                                ,
                                (s, v) -> new Pair<>(s, v)))
                .subscribe(
                        pair -> {
                            // A message that carried a "map" entry gets the session counters
                            // merged into that map. A message without one was paired with null by
                            // defaultIfEmpty, and it gets a fresh map holding only the counters.
                            // For example, value "tutorial" with no map is logged as "tutorial."
                            // with only the session data.
                            if (pair.second != null) {
                                Map<String, String> data = insertEventData(pair.second);
                                FlurryAgent.logEvent(pair.first, data);
                            } else {
                                Map<String, String> data = getEventData();
                                FlurryAgent.logEvent(pair.first, data);
                            }
                        },
                        e -> Logger.e(TAG, e)
                );
    }


    private EventsListener eventsListener = new EventsListener() {
        // The install, start, device, geo and app info callbacks only write to the local log.
        // Nothing from them reaches Flurry.
        @Override
        public void onGenerateAppInstallEvent() {
            Logger.d(TAG, "onGenerateAppInstallEvent");
        }

        @Override
        public void onGenerateAppStartEvent(String key) {
            Logger.d(TAG, "onGenerateAppStartEvent");
        }

        @Override
        public void onGenerateDeviceInfoEvent(String deviceInfo) {
            Logger.d(TAG, "onGenerateDeviceInfoEvent" + " | " + deviceInfo);
        }

        @Override
        public void onGenerateGeoInfoEvent(String geoInfo) {
            Logger.d(TAG, "onGenerateGeoInfoEvent" + " | " + geoInfo);
        }

        @Override
        public void onGenerateAppInfoEvent(String appInfo) {
            Logger.d(TAG, "onGenerateAppInfoEvent" + " | " + appInfo);
        }

        @Override
        public void onGenerateGameOverEvent(String gameMode) {
            Logger.d(TAG, "onGenerateGameOverEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, GAME_OVER_EVENT_NAME + " | " + gameMode + " | " + data);
            // For example, game mode "classic" produces the name "game_over.classic", and the
            // map's "data" entry holds the current session counters.
            String eventName = GAME_OVER_EVENT_NAME + "." + gameMode;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateLevelLoseEvent(String levelNumber, String gameMode) {
            Logger.d(TAG, "onGenerateLevelLoseEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, LEVEL_LOSE_EVENT_NAME + " | " + levelNumber + " | " + gameMode + " | " + data);
            // Level, then mode, each after a dot. Level "3" in mode "classic" becomes
            // "level_lose.3.classic".
            String eventName = LEVEL_LOSE_EVENT_NAME + "." + levelNumber + "." + gameMode;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateWinLevelEvent(String levelNumber, String gameMode) {
            Logger.d(TAG, "onGenerateWinLevelEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, LEVEL_WIN_EVENT_NAME + " | " + levelNumber + " | " + gameMode + " | " + data);
            String eventName = LEVEL_WIN_EVENT_NAME + "." + levelNumber + "." + gameMode;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateInAppPurchaseCompletedEvent(String itemName) {
            Logger.d(TAG, "onGenerateInAppPurchaseCompletedEvent");

            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_PURCHASE_COMPLETED_EVENT_NAME + " | " + itemName + " | " + data);
            String eventName = IN_APP_PURCHASE_COMPLETED_EVENT_NAME + "." + itemName;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateInAppPurchaseFailedEvent(String itemName) {
            Logger.d(TAG, "onGenerateInAppPurchaseFailedEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_PURCHASE_FAILED_EVENT_NAME + " | " + itemName + " | " + data);
            String eventName = IN_APP_PURCHASE_FAILED_EVENT_NAME + "." + itemName;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateInAppPurchaseCanceledEvent(String itemName) {
            Logger.d(TAG, "onGenerateInAppPurchaseCanceledEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_PURCHASE_CANCELED_EVENT_NAME + " | "
                    + itemName + " | " + data);
            String eventName = IN_APP_PURCHASE_CANCELED_EVENT_NAME + "." + itemName;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateInAppPurchaseRestoredEvent(boolean success) {
            Logger.d(TAG, "onGenerateInAppPurchaseRestoredEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_PURCHASE_RESTORED_EVENT_NAME + " | " + success + " | " + data);
            // The boolean is turned into text, so the only possible names are
            // "inapp_purchase_restored.true" and "inapp_purchase_restored.false".
            String eventName = IN_APP_PURCHASE_RESTORED_EVENT_NAME + "." + Boolean.toString(success);
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateInAppPurchaseRefundedEvent(String itemName) {
            Logger.d(TAG, "onGenerateInAppPurchaseRefundedEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_PURCHASE_REFUNDED_EVENT_NAME + " | "
                    + itemName + " | " + data);
            String eventName = IN_APP_PURCHASE_REFUNDED_EVENT_NAME + "." + itemName;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateLootConsumeEvent(String uuid, String lootName, int lootAmount) {
            Logger.d(TAG, "onGenerateLootConsumeEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, LOOT_CONSUME_EVENT_NAME + " | " + uuid + " | "
                    + lootName + " | " + lootAmount + " | " + data);
            // The order here is uuid, then amount, then name. "u1", 5 coins gives
            // "loot_consume.u1.5.coins", while loot_append below puts the name before the amount.
            String eventName = LOOT_CONSUME_EVENT_NAME + "." + uuid
                    + "." + lootAmount + "." + lootName;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateLootAppendEvent(String lootName, int lootAmount) {
            Logger.d(TAG, "onGenerateLootAppendEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, LOOT_APPEND_EVENT_NAME + " | " + lootName + " | "
                    + lootAmount + " | " + data);
            String eventName = LOOT_APPEND_EVENT_NAME + "." + lootName + "." + lootAmount;
            FlurryAgent.logEvent(eventName, data);
        }


        @Override
        public void onGenerateInAppItemButtonClickEvent(String itemName, String page) {
            Logger.d(TAG, "onGenerateInAppItemButtonClickEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME + " | " + itemName + " | " + page + " | " + data);
            String eventName = IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME + "." + itemName + "." + page;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateInAppShopButtonClickEvent() {
            Logger.d(TAG, "onGenerateInAppShopButtonClickEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME + " | " + data);
            // This is the only generated event sent under its bare constant, with no trailing dot.
            FlurryAgent.logEvent(IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME, data);
        }


        @Override
        public void onGenerateStartLevelEvent(String levelNumber, String gameMode) {
            Logger.d(TAG, "onGenerateStartLevelEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, LEVEL_START_EVENT_NAME + " | " + data);
            // Unlike the neighbouring callbacks, the debug line above omits the level and mode,
            // but the Flurry name still carries both, for example "level_start.2.hard".
            String eventName = LEVEL_START_EVENT_NAME + "." + levelNumber + "." + gameMode;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateButtonClickEvent(String name) {
            Logger.d(TAG, "onGenerateButtonClickEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, BUTTON_CLICK_EVENT_NAME + " | " + name + " | " + data);
            String eventName = BUTTON_CLICK_EVENT_NAME + "." + name;
            FlurryAgent.logEvent(eventName, data);
        }

        @Override
        public void onGenerateStartSceneEvent(int sceneNumber, String name) {
            Logger.d(TAG, "onGenerateStartSceneEvent");
            Map<String, String> data = getEventData();
            Logger.d(TAG, START_SCENE_EVENT_NAME + " | " + sceneNumber + " | " + name + " | " + data);
            // The scene name comes before the number, so scene 2 named "menu" is logged as
            // "scene_start.menu.2".
            String eventName = START_SCENE_EVENT_NAME + "." + name + "." + sceneNumber;
            FlurryAgent.logEvent(eventName, data);
        }


        @Override
        public void onGenerateLogEvent(String eventName) {
            Map<String, String> data = getEventData();
            Logger.d(TAG, "onGenerateLogEvent1 | " + eventName + " | " + data);
            // A dot is appended to caller-supplied names as well, so "shop_open" is logged as
            // "shop_open.". The timed variants below use the same rule, which lets an end call
            // match its start.
            String name = eventName + ".";
            FlurryAgent.logEvent(name, data);
        }

        @Override
        public void onGenerateLogEvent(String eventName, Map<String, String> dataMap) {
            Map<String, String> data = insertEventData(dataMap);
            Logger.d(TAG, "onGenerateLogEvent2 | " + eventName + " | " + data);
            String name = eventName + ".";
            FlurryAgent.logEvent(name, data);
        }

        @Override
        public void onGenerateLogTimedEvent(String eventName) {
            Map<String, String> data = getEventData();
            Logger.d(TAG, "onGenerateLogTimedEvent1 | " + eventName + " | " + data);
            String name = eventName + ".";
            // The third argument starts a timed event in Flurry. It stays open until endTimedEvent
            // is called with the same dotted name.
            FlurryAgent.logEvent(name, data, true);
        }

        @Override
        public void onGenerateLogTimedEvent(String eventName, Map<String, String> dataMap) {
            Map<String, String> data = insertEventData(dataMap);
            Logger.d(TAG, "onGenerateLogTimedEvent2 | " + eventName + " | " + data);
            String name = eventName + ".";
            FlurryAgent.logEvent(name, data, true);
        }

        @Override
        public void onGenerateEndTimedEvent(String eventName) {
            Map<String, String> data = getEventData();
            // The end call rebuilds the name exactly as the timed-start callbacks do. Without the
            // matching dot it would not close the event they opened.
            String name = eventName + ".";
            FlurryAgent.endTimedEvent(name, data);
            Logger.d(TAG, "onGenerateEndTimedEvent" + " | " + eventName + " | " + data);
        }

        @Override
        public void onGenerateCustomEvent(String dataMap) {
            Logger.d(TAG, "onGenerateCustomEvent1");
            Map<String, String> parameters = new HashMap<>();
            // If the JSON has no usable custom_event_name, the event is logged under plain
            // "custom", with no trailing dot.
            String customEventName = CUSTOM_EVENT;
            try {
                JSONObject jsonObj = new JSONObject(dataMap);
                //Checking if custom_event_name parameter presents in the JSON. If so - assign value
                try {
                    // getString throws when the key is absent, and the inner catch absorbs that,
                    // so parsing continues with the remaining keys. When the key is found it is
                    // removed so it doesn't also appear as a parameter.
                    customEventName = jsonObj.getString("custom_event_name");
                    customEventName += ".";
                    jsonObj.remove("custom_event_name");
                } catch (Exception ex) {
                    Logger.d(TAG, String.valueOf(ex));
                }

                // Every remaining top-level key is copied as a string parameter. If anything here
                // or in the parse throws, the outer catch stops the copy, and whatever was already
                // copied is still sent along with the session data.
                JSONArray array = jsonObj.names();
                for (int x = 0; x < array.length(); x++) {
                    parameters.put(array.getString(x), jsonObj.getString(array.getString(x)));
                }
            } catch (Exception ex) {
                Logger.d(TAG, String.valueOf(ex));
            }
            Map<String, String> data = insertEventData(parameters);
            Logger.d(TAG, CUSTOM_EVENT + " | " + dataMap + " | " + data);
            FlurryAgent.logEvent(customEventName, data);
        }

        @Override
        public void onGenerateCustomEvent(Map<String, String> datamap) {
            Logger.d(TAG, "onGenerateCustomEvent2");
            Map<String, String> data = insertEventData(datamap);
            Logger.d(TAG, CUSTOM_EVENT + " | " + data);
            // The map variant always uses the fixed name "custom.". The map itself is changed in
            // place by insertEventData, which adds or rewrites its "data" entry.
            FlurryAgent.logEvent(CUSTOM_EVENT + ".", data);
        }
    };

    /**
     * Runs when Flurry reports a session start. It relies on onCreate having set application
     * first, because every SessionManager call here uses it.
     */
    private static FlurryAgentListener flurryAgentListener = new FlurryAgentListener() {
        @Override
        public void onSessionStarted() {
            // The day-level bookkeeping runs before onStartSession, and the counters are read only
            // after both calls. The values published to events therefore reflect whatever
            // SessionManager stored in this callback.
            if (SessionManager.isFirstLaunchOfDay(application)) {
                SessionManager.firstLaunchOfDay(application);
            }
            SessionManager.onStartSession(application);

            // On a first launch, session_first is logged before session_start. sessionFirstEvent
            // clears isFirst so later session starts skip this branch.
            if (isFirst) {
                Flurry.sessionFirstEvent();
                SessionManager.firstLaunch(application);
            }
            // These stored values replace the look-ahead estimates made in onCreate. Events sent
            // before this callback carry the estimates, and events sent after it carry the stored
            // values.
            sessionDayNumber = SessionManager.getSessionDayNumber(application);
            sessionNumber = SessionManager.getSessionNumber(application);

            Flurry.sessionStartEvent();
        }
    };

    /**
     * The log line records whether Flurry considers a session active at the moment the event is
     * sent, which helps when tracing events fired from inside the session callback.
     */
    private static void sessionStartEvent() {
        Map<String, String> data = getEventData();
        Logger.d(TAG, SESSION_START + " | " + data + " | isSessionActive ="
                + FlurryAgent.isSessionActive());
        String name = SESSION_START + ".";
        FlurryAgent.logEvent(name, data);
    }

    private static void sessionFirstEvent() {
        Map<String, String> data = getEventData();
        Logger.d(TAG, SESSION_FIRST + " | " + data + " | isSessionActive = "
                + FlurryAgent.isSessionActive());
        String name = SESSION_FIRST + ".";
        FlurryAgent.logEvent(name, data);
        // Cleared only after the event is logged, so the flag stays set until session_first has
        // actually been sent.
        isFirst = false;
    }

    private boolean isDebugBuild(Context context) {
        // Defaults to true, so debug logging stays on when the host package has no BuildConfig
        // class, the class has no DEBUG field, or the field can't be accessed.
        boolean debug = true;
        try {
            // The class is looked up by the running app's package name, so the flag comes from the
            // host app's build configuration.
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField("DEBUG");
            debug = (Boolean) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return debug;
    }

    /**
     * Builds a new single-entry map, "data" mapped to a JSON object string holding both current
     * counters. An example value is {"session_number":8,"session_day_number":3}, although JSON key
     * order isn't guaranteed.
     */
    private static Map<String, String> getEventData() {
        Map<String, String> map = new HashMap<>();
        JSONObject sessionNumbers = new JSONObject();
        try {
            sessionNumbers.put(SESSION_NUMBER, sessionNumber);
            sessionNumbers.put(SESSION_DAY_NUMBER, sessionDayNumber);
        } catch (JSONException e) {
            Logger.d(TAG, e.getMessage());
        }
        String data = sessionNumbers.toString();
        map.put("data", data);
        return map;
    }

    /**
     * Changes the caller's map in place and returns that same map. An existing "data" value must
     * parse as a JSON object, and the counters are added to it or overwrite keys of the same name.
     * For example, {"score":10} becomes {"score":10,"session_number":8,"session_day_number":3}.
     */
    private Map<String, String> insertEventData(Map<String, String> dataMap) {
        if (dataMap.containsKey("data")) {
            String dataStringJson = dataMap.get("data");
            try {
                JSONObject sessionNumbers = new JSONObject(dataStringJson);
                sessionNumbers.put(SESSION_NUMBER, sessionNumber);
                sessionNumbers.put(SESSION_DAY_NUMBER, sessionDayNumber);
                // The remove and put come after the parse, so when the old "data" string isn't
                // valid JSON the exception skips them and the entry is kept unchanged.
                dataMap.remove("data");
                dataMap.put("data", sessionNumbers.toString());
            } catch (JSONException e) {
                Logger.d(TAG, e.getMessage());
            }
        } else {
            JSONObject sessionNumbers = new JSONObject();
            try {
                sessionNumbers.put(SESSION_NUMBER, sessionNumber);
                sessionNumbers.put(SESSION_DAY_NUMBER, sessionDayNumber);
                dataMap.put("data", sessionNumbers.toString());
            } catch (JSONException e) {
                Logger.d(TAG, e.getMessage());
            }
        }
        return dataMap;
    }
}
