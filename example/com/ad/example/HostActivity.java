/*
 * Starts the SDK from a bare activity: onCreate builds the keys JSON and gives one
 * StandInAdNetwork to both Banner and Interstitial. Only then does it construct AdInstance with a
 * Flurry module, because that constructor calls start() on the banner and the interstitial.
 */
package com.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.ad.flurry.Flurry;
import com.ad.wrapper.AdInstance;
import com.ad.wrapper.Banner;
import com.ad.wrapper.Interstitial;
import com.adnetwork.StandInAdNetwork;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's activity doing only the app's part: its keys, its ad network, and the SDK's start.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> keys = new HashMap<>();
        keys.put("FlurryID", "EXAMPLE_FLURRY_KEY");
        keys.put("BannerVerticalPosition", "bottom");
        keys.put("BannerHorizontalPosition", "center");

        StandInAdNetwork network = new StandInAdNetwork(this);
        // The same network object serves both setters, so it backs the banner and the interstitial
        // alike.
        Banner.setBannerInterface(network);
        Interstitial.setInterstitialInterface(network);
        new AdInstance(this, new JSONObject(keys), savedInstanceState, new Flurry());
    }
}
