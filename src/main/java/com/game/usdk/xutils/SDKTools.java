package com.game.usdk.xutils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SDKTools {

    /**
     * The application's manifest meta-data; an empty Bundle when it has none.
     */
    public static Bundle getMetaData(Context context) {
        // Falls back to an empty Bundle, so callers can call get() without a null check.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * The name of the process with this pid, from /proc; for this process it falls back to the
     * name the system gave it.
     */
    public static String getProcessName(int pid) {
        // cmdline holds the process name followed by NUL bytes.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String name = reader.readLine();
            if (name != null) {
                // cmdline ends in NUL characters, which trim() drops
                return name.trim();
            }
        } catch (IOException e) {
            LoggerU.w("getProcessName: " + e.getMessage());
        }
        // Application.getProcessName() exists only from API 28 and only for this process. Any
        // other pid gives null.
        if (pid == Process.myPid() && Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }
}
