/*
 * The receiving side of EventGenerator: one method per public generate method, with the same
 * parameters in the same order, each called synchronously once per event. An implementation must
 * define every method, including ones it ignores, because the interface declares no defaults.
 */
package com.ssd.analytics;

import java.util.Map;

/**
 * The analytics modules' side of the app's events, one callback for each that EventGenerator hands on.
 */
public interface EventsListener {
    void onGenerateAppInstallEvent();

    void onGenerateAppStartEvent(String key);

    void onGenerateDeviceInfoEvent(String deviceInfo);

    void onGenerateGeoInfoEvent(String geoInfo);

    void onGenerateAppInfoEvent(String appInfo);

    void onGenerateGameOverEvent(String gameMode);

    void onGenerateLevelLoseEvent(String levelNumber, String gameMode);

    void onGenerateWinLevelEvent(String levelNumber, String gameMode);

    void onGenerateInAppPurchaseCompletedEvent(String itemName);

    void onGenerateInAppPurchaseFailedEvent(String itemName);

    void onGenerateInAppPurchaseCanceledEvent(String itemName);

    void onGenerateInAppPurchaseRestoredEvent(boolean success);

    void onGenerateInAppPurchaseRefundedEvent(String itemName);

    void onGenerateLootConsumeEvent(String uuid, String lootName, int lootAmount);

    void onGenerateLootAppendEvent(String lootName, int lootAmount);

    void onGenerateInAppItemButtonClickEvent(String itemName, String page);

    void onGenerateInAppShopButtonClickEvent();

    void onGenerateStartLevelEvent(String levelNumber, String gameMode);

    void onGenerateButtonClickEvent(String name);

    void onGenerateStartSceneEvent(int sceneNumber, String name);

    void onGenerateLogEvent(String eventName);

    /**
     * Receives the caller's map itself, shared with every other listener for the same event.
     */
    void onGenerateLogEvent(String eventName, Map<String, String> dataMap);

    void onGenerateLogTimedEvent(String eventName);

    void onGenerateLogTimedEvent(String eventName, Map<String, String> dataMap);

    void onGenerateEndTimedEvent(String eventName);

    /**
     * Receives the raw text from generateCustomEvent(String), which need not be valid JSON;
     * parsing it is up to the implementation.
     */
    void onGenerateCustomEvent(String dataMap);

    void onGenerateCustomEvent(Map<String, String> dataMap);
}
