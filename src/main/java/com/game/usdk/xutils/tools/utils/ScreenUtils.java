/*
 * Screen size and unit helpers that read pixel values from the context's display metrics.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 2.75 is
        // 137.5, plus 0.5 gives 138.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The real screen width less the width apps may use, e.g. a navigation bar at the side in
     * landscape.
     */
    public static int screenWidthDiffSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        // getRealMetrics counts the whole display including system bars while getMetrics covers
        // only the app's area, so the width difference is what bars take at the sides.
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.widthPixels - usable.widthPixels;
    }

    public static int getStatusHeight(Context context) {
        // The platform's own dimen is found by name; if it is absent the id is 0 and the method
        // returns 0 instead of throwing a resource exception.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
