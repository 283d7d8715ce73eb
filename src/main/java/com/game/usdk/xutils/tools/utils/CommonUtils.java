package com.game.usdk.xutils.tools.utils;

import android.app.Activity;

public class CommonUtils {

    /**
     * An activity that is finishing or destroyed can no longer show windows.
     */
    public static boolean isValidActivity(Activity activity) {
        // A null activity counts as invalid, so callers need no null check of their own.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
