package com.ssd.utils;

import android.view.View;
import android.view.ViewGroup;

public class Views {

    /**
     * Detaches the view from its parent; a null view or one without a parent is left as it is.
     */
    public static void removeFromParent(View view) {
        // Only a ViewGroup parent can remove the view; any other kind of ViewParent is left as it
        // is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
