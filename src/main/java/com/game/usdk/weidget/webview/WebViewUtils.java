package com.game.usdk.weidget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WebViewUtils {

    /**
     * Opens url in the sdk's web page.
     *
     * @param extras extra data handed to the page's intent, or null
     */
    public static void startWebView(Context context, String url, String title, Bundle extras) {
        // Extras go in first, so a key they share with EXTRA_URL or EXTRA_TITLE is overwritten.
        Intent intent = new Intent(context, WebViewActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
