package com.ssd.events;

/**
 * What an ad network reports about one banner or interstitial; sdkInfo names the network.
 */
public interface SdkListener {
    void request(String sdkInfo);

    void closed(String sdkInfo);

    void loaded(String sdkInfo);

    void failed(String sdkInfo);

    void shown(String sdkInfo);

    void clicked(String sdkInfo);
}
