/*
 * Writes SDK log lines under one fixed tag through Android's Log at debug, info, warning or error
 * level, and drops each message unless GameUSDKCheckList.isDebug is true at the moment of the
 * call.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

import com.game.usdk.GameUSDKCheckList;

/**
 * sdk 日志，只在 debug 时输出
 */
public class LoggerU {

    private static final String TAG = "GameUSDK";

    public static void d(String msg) {
        if (GameUSDKCheckList.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (GameUSDKCheckList.isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (GameUSDKCheckList.isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (GameUSDKCheckList.isDebug) {
            Log.e(TAG, msg);
        }
    }
}
