/*
 * Fans the app's analytics events out to every registered EventsListener. Each public generate
 * method captures its arguments in a lambda and passes it to generate, which calls the matching
 * callback on each listener in the order they were added. The listener list is static and
 * process-wide, and a listener added twice is called twice per event. No event is queued, so one
 * fired before any listener is added reaches nobody.
 */
package com.ssd.analytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

/**
 * The app's events, each handed to every analytics listener added.
 */
public class EventGenerator {
    /**
     * CopyOnWriteArrayList lets a listener be added while an event is being handed out. The loop
     * keeps iterating its snapshot, so a listener added during an event gets only later events.
     */
    private static final List<EventsListener> listeners = new CopyOnWriteArrayList<>();

    public static void addAnalyticsListener(EventsListener listener) {
        // Nothing here removes a listener. Every listener added, including those of earlier Flurry
        // instances, keeps receiving events for the life of the class.
        listeners.add(listener);
    }

    public static void generateAppInstallEvent() {
        generate(listener -> listener.onGenerateAppInstallEvent());
    }

    public static void generateAppStartEvent(String key) {
        generate(listener -> listener.onGenerateAppStartEvent(key));
    }

    public static void generateDeviceInfoEvent(String deviceInfo) {
        generate(listener -> listener.onGenerateDeviceInfoEvent(deviceInfo));
    }

    public static void generateGeoInfoEvent(String geoInfo) {
        generate(listener -> listener.onGenerateGeoInfoEvent(geoInfo));
    }

    public static void generateAppInfoEvent(String appInfo) {
        generate(listener -> listener.onGenerateAppInfoEvent(appInfo));
    }

    public static void generateGameOverEvent(String gameMode) {
        generate(listener -> listener.onGenerateGameOverEvent(gameMode));
    }

    public static void generateLevelLoseEvent(String levelNumber, String gameMode) {
        generate(listener -> listener.onGenerateLevelLoseEvent(levelNumber, gameMode));
    }

    public static void generateWinLevelEvent(String levelNumber, String gameMode) {
        generate(listener -> listener.onGenerateWinLevelEvent(levelNumber, gameMode));
    }

    public static void generateInAppPurchaseCompletedEvent(String itemName) {
        generate(listener -> listener.onGenerateInAppPurchaseCompletedEvent(itemName));
    }

    public static void generateInAppPurchaseFailedEvent(String itemName) {
        generate(listener -> listener.onGenerateInAppPurchaseFailedEvent(itemName));
    }

    public static void generateInAppPurchaseCanceledEvent(String itemName) {
        generate(listener -> listener.onGenerateInAppPurchaseCanceledEvent(itemName));
    }

    public static void generateInAppPurchaseRestoredEvent(boolean success) {
        generate(listener -> listener.onGenerateInAppPurchaseRestoredEvent(success));
    }

    public static void generateInAppPurchaseRefundedEvent(String itemName) {
        generate(listener -> listener.onGenerateInAppPurchaseRefundedEvent(itemName));
    }

    /**
     * lootAmount is passed on exactly as given; zero or negative amounts are not checked here.
     */
    public static void generateLootConsumeEvent(String uuid, String lootName, int lootAmount) {
        generate(listener -> listener.onGenerateLootConsumeEvent(uuid, lootName, lootAmount));
    }

    public static void generateLootAppendEvent(String lootName, int lootAmount) {
        generate(listener -> listener.onGenerateLootAppendEvent(lootName, lootAmount));
    }

    public static void generateInAppItemButtonClickEvent(String itemName, String page) {
        generate(listener -> listener.onGenerateInAppItemButtonClickEvent(itemName, page));
    }

    public static void generateInAppShopButtonClickEvent() {
        generate(listener -> listener.onGenerateInAppShopButtonClickEvent());
    }

    public static void generateStartLevelEvent(String levelNumber, String gameMode) {
        generate(listener -> listener.onGenerateStartLevelEvent(levelNumber, gameMode));
    }

    public static void generateButtonClickEvent(String name) {
        generate(listener -> listener.onGenerateButtonClickEvent(name));
    }

    public static void generateStartSceneEvent(int sceneNumber, String name) {
        generate(listener -> listener.onGenerateStartSceneEvent(sceneNumber, name));
    }

    public static void generateLogEvent(String eventName) {
        generate(listener -> listener.onGenerateLogEvent(eventName));
    }

    /**
     * The lambda captures the caller's map itself, so every listener receives the same object, and
     * a change one listener makes is visible to the listeners after it.
     */
    public static void generateLogEvent(String eventName, Map<String, String> dataMap) {
        generate(listener -> listener.onGenerateLogEvent(eventName, dataMap));
    }

    public static void generateLogTimedEvent(String eventName) {
        generate(listener -> listener.onGenerateLogTimedEvent(eventName));
    }

    public static void generateLogTimedEvent(String eventName, Map<String, String> dataMap) {
        generate(listener -> listener.onGenerateLogTimedEvent(eventName, dataMap));
    }

    public static void generateEndTimedEvent(String eventName) {
        generate(listener -> listener.onGenerateEndTimedEvent(eventName));
    }

    /**
     * The string is handed on unparsed. In FlurryTest, the Flurry listener names the event from a
     * custom_event_name key in it and falls back to custom when that key or valid JSON is absent.
     */
    public static void generateCustomEvent(String dataMap) {
        generate(listener -> listener.onGenerateCustomEvent(dataMap));
    }

    public static void generateCustomEvent(Map<String, String> dataMap) {
        generate(listener -> listener.onGenerateCustomEvent(dataMap));
    }

    /**
     * Listeners run one after another on the caller's thread. An exception from one propagates out
     * of the generate method, and the listeners after it in the list are not called for that
     * event.
     */
    private static void generate(Action1<EventsListener> event) {
        for (EventsListener listener : listeners) {
            event.call(listener);
        }
    }
}
