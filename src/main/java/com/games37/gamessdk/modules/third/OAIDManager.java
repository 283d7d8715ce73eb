/*
 * Holds one process-wide OAID: getInstance creates the single manager, init asks DeviceOaid for
 * the value and keeps it, and getOaid hands it out, null until init has stored one. Once a value
 * is set later init calls return at once; all three methods are synchronized, so threads see one
 * value.
 */
package com.games37.gamessdk.modules.third;

import android.content.Context;

import com.game.usdk.stubs.DeviceOaid;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * 设备 OAID：启动时向设备取一次并保存，供请求参数使用
 */
public class OAIDManager {

    private static OAIDManager sInstance;

    private String oaid;

    public static synchronized OAIDManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OAIDManager();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (oaid != null) {
            return;
        }
        try {
            oaid = DeviceOaid.getOaid(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            LoggerU.i("oaid:" + oaid);
        } catch (Exception e) {
            LoggerU.e("oaid init error: " + e);
        }
    }

    public synchronized String getOaid() {
        return oaid;
    }
}
