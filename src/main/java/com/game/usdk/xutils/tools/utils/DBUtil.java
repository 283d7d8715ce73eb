/*
 * Stores single integers in named private SharedPreferences files; a key never written reads as 0,
 * and apply saves in the background while later reads in the process already see the new value.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * 以 SharedPreferences 保存的简单数据
 */
public class DBUtil {

    public static int getInteger(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setInteger(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
