/*
 * Keeps the Application handed over at attach time and wires the SDK on create. It registers
 * GameUSDK and DataReportManager as event handlers and makes ActivitiesManager observe closed web
 * pages. Configuration changes refresh ActivitiesManager's screen size, and terminate shuts it
 * down. Until onAppAttachBaseContext runs, getApplication returns null, so GameUSDK's manifest
 * lookups return null too.
 */
package com.game.usdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.weidget.webview.WebViewActivity;
import com.game.usdk.xutils.tools.utils.ScreenUtils;

/**
 * GameUSDKApplication 在主进程(或允许多进程时)交给这里的生命周期
 */
public class GameUSDKApplicationProxy {

    private static final GameUSDKApplicationProxy INSTANCE = new GameUSDKApplicationProxy();

    private Application application;

    public static GameUSDKApplicationProxy getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
    }

    public void onAppCreate(Application application) {
        // The names are registry keys; registering under the same name again replaces the handler.
        EventManager.registerEventHandler("game_user", GameUSDK.getInstance());
        EventManager.registerEventHandler("data_report", DataReportManager.getInstance());
        // Without this observer, closing an activity page would not be reported to
        // ActivitiesManager.
        WebViewActivity.PAGE_CLOSED.addObserver(ActivitiesManager.INSTANCE);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        ActivitiesManager.screenWidth = ScreenUtils.getScreenWidth(application);
        ActivitiesManager.screenHeight = ScreenUtils.getScreenHeight(application);
    }

    public void onTerminate() {
        ActivitiesManager.INSTANCE.onDestroy();
    }
}
