// Stand-in for the Flurry SDK's FlurryAgentListener, with only the callback that this project uses.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
