/*
 * Looks up layout and view ids by resource name in the running app's package at run time;
 * getIdentifier returns 0 when no such name exists.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * 按名字取资源 id，sdk 不依赖接入方的 R 类
 */
public class ResUtil {

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int view(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
