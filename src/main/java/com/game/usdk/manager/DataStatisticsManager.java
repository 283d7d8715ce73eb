/*
 * init registers one handler, under a fixed name, that turns every posted event into a POST to the
 * statistics URL. The POST carries the event flag, its extra map as JSON, the app and game ids
 * from the manifest, the package name and the SDK version. Calling init again replaces the earlier
 * handler.
 */
package com.game.usdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.UrlConfig;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * 全行业数据上报：每个 sdk 事件都上报一次
 */
public class DataStatisticsManager {

    private static final String NAME = "data_statistics";

    public static void init(Context context) {
        // The handler lives as long as its registration, so it keeps the application context, or
        // the given one when that is null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EventManager.registerEventHandler(NAME, new EventManager.EventHandler() {
            @Override
            public void onEvent(EventManager.Event event) {
                report(appContext, event);
            }
        });
    }

    private static void report(Context context, final EventManager.Event event) {
        // The manifest is read again for each event.
        Bundle meta = SDKTools.getMetaData(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("event", String.valueOf(event.getFlag()));
        // An event without extra sends an empty string rather than JSON.
        params.put("extra", event.getExtra() == null ? "" : JSON.toJSONString(event.getExtra()));
        // A key missing from the manifest is sent as the text "null".
        params.put("app_id", String.valueOf(meta.get("SQH5SDK.appid")));
        params.put("game_id", String.valueOf(meta.get("SDK.GAMEID")));
        params.put("package_name", context.getPackageName());
        params.put("sdk_version", GameUSDKCheckList.SDK_VERSION);
        // Every event starts its own request thread; failures are only logged.
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_DATA_STATISTICS, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.d("statistics " + event.getFlag() + " reported");
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.e("statistics " + event.getFlag() + " onError: code:" + code + ",msg:" + msg);
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e("statistics " + event.getFlag() + " onNetError: msg:" + msg);
            }
        });
    }
}
