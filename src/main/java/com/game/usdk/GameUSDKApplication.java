/*
 * Forwards the Android application lifecycle to the GameUSDKApplicationProxy singleton, gated by
 * process. attachBaseContext runs first: it starts the statistics and self-check managers, posts
 * an event, reads the ALLOW_MULTIPLE_PROCESSES flag, installs MultiDex and, only in the main
 * process, initialises OAID before forwarding. onCreate, onConfigurationChanged and onTerminate
 * post their events in every process but forward only in the main process or when the flag allows
 * other processes.
 */
package com.game.usdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.game.usdk.manager.DataStatisticsManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.games37.gamessdk.modules.third.OAIDManager;

/**
 * 二代sdk的app入口
 */

public class GameUSDKApplication extends Application {

    /**
     * Set once in attachBaseContext from manifest meta-data; every later callback reads it to
     * decide whether a secondary process is forwarded.
     */
    private boolean allowMultipleProcesses;

    @Override
    public void onCreate() {
        super.onCreate();
        EventManager.postEvent(1002, null);

        // Secondary processes stop here unless the manifest flag is true, so the proxy only sees
        // onCreate in processes that also got onAppAttachBaseContext.
        if (!allowMultipleProcesses && !isMainApplication()) {
            return;
        }

        GameUSDKApplicationProxy.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DataStatisticsManager.init(this);
        SelfCheckManager.init(this);
        EventManager.postEvent(1001, null);

        allowMultipleProcesses = SDKTools.getMetaData(this).getBoolean("ALLOW_MULTIPLE_PROCESSES");
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            Log.e("GameUSDK","MultiDex error! please check MultiDex jar");
        }

        // OAID is initialised only in the main process; an allowed secondary process is forwarded
        // without it.
        if (isMainApplication()) {

            // init OAID
            OAIDManager.getInstance(base).init(base);
            GameUSDKApplicationProxy.getInstance().onAppAttachBaseContext(this, base);
        } else if (allowMultipleProcesses) {
            //可以支持多进程的接入方调用
            GameUSDKApplicationProxy.getInstance().onAppAttachBaseContext(this, base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!allowMultipleProcesses && !isMainApplication()) {
            return;
        }

        GameUSDKApplicationProxy.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventManager.postEvent(1003, null);

        if (!allowMultipleProcesses && !isMainApplication()) {
            return;
        }

        GameUSDKApplicationProxy.getInstance().onTerminate();
    }



    private boolean isMainApplication() {
        // Compares the name of the current process, looked up by pid, with the package name, so a
        // secondary process whose name differs from the package name yields false; it is
        // recomputed and logged on each call.
        boolean isMainApp = getPackageName().equals(SDKTools.getProcessName(android.os.Process.myPid()));
        LoggerU.i("isMainApp:" + isMainApp);
        return isMainApp;
    }

}
