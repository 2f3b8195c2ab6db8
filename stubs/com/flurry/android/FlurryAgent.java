// Stand-in for the Flurry SDK's FlurryAgent (the served SDK has no setFlurryAgentListener), with
// only the members that this project calls. Flurry's servers are not reached: every event it is
// given is written to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static FlurryAgentListener listener;
    private static volatile boolean sessionActive;

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Starts the session once build has returned, on the main thread, and tells the listener.
         */
        public void build(Context context, String apiKey) {
            sessionActive = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                sessionActive = true;
                if (logEnabled) {
                    Log.i(TAG, "session started for " + context.getPackageName() + ", key " + apiKey);
                }
                if (listener != null) {
                    listener.onSessionStarted();
                }
            });
        }
    }

    public static void setFlurryAgentListener(FlurryAgentListener flurryAgentListener) {
        listener = flurryAgentListener;
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, (timed ? "timed event " : "event ") + eventName + " " + parameters);
    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "end timed event " + eventName + " " + parameters);
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }
}
