package com.ssd.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The view group that holds the banner and its cross, each placed at a horizontal and a vertical
 * position with the size that its own RelativeLayout.LayoutParams carry.
 */
public class Substrate extends RelativeLayout {

    public enum HPosition {
        /**
         * Each value carries the RelativeLayout rule that puts a child at that side or in the
         * middle.
         */
        LEFT(ALIGN_PARENT_LEFT), CENTER(CENTER_HORIZONTAL), RIGHT(ALIGN_PARENT_RIGHT);

        final int rule;

        HPosition(int rule) {
            this.rule = rule;
        }

        /**
         * "left", "center" or "right", in any case; any other word gives CENTER.
         */
        public static HPosition detectPosition(String position) {
            return detect(values(), position, CENTER);
        }
    }

    public enum VPosition {
        TOP(ALIGN_PARENT_TOP), CENTER(CENTER_VERTICAL), BOTTOM(ALIGN_PARENT_BOTTOM);

        final int rule;

        VPosition(int rule) {
            this.rule = rule;
        }

        /**
         * "top", "center" or "bottom", in any case; any other word gives BOTTOM.
         */
        public static VPosition detectPosition(String position) {
            return detect(values(), position, BOTTOM);
        }
    }

    /**
     * Matches by enum name, ignoring case. A null or unknown word gives the fallback, since
     * equalsIgnoreCase(null) is false.
     */
    private static <T extends Enum<T>> T detect(T[] values, String position, T fallback) {
        for (T value : values) {
            if (value.name().equalsIgnoreCase(position)) {
                return value;
            }
        }
        return fallback;
    }

    public Substrate(Context context) {
        super(context);
    }

    public void addView(View view, HPosition hPosition, VPosition vPosition) {
        // A new LayoutParams with the view's own width and height, so rules from an earlier
        // placement don't carry over. The view must already have LayoutParams.
        LayoutParams params = new LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
        params.addRule(hPosition.rule);
        params.addRule(vPosition.rule);
        addView(view, params);
    }
}
