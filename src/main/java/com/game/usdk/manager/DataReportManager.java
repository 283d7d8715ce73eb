/*
 * Tracks the zoneId of the latest game-data event (flags 6101 to 6104). It sends floating-icon
 * click reports that carry that server id together with the user name and app id.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * 活动数据上报；记下最近一次游戏数据事件的服务器id
 */
public class DataReportManager implements EventManager.EventHandler {

    private static final DataReportManager INSTANCE = new DataReportManager();

    /**
     * Starts empty, so a report sent before any game-data event has an empty sid.
     */
    private volatile String serverId = "";

    public static DataReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Game-data events (choose server, create role, enter game, level up) carry the zoneId.
     */
    @Override
    public void onEvent(EventManager.Event event) {
        // A game-data event without a zoneId leaves the previous server id in place.
        if (event.getFlag() >= 6101 && event.getFlag() <= 6104 && event.getExtra() != null
                && event.getExtra().get("zoneId") != null) {
            serverId = event.getExtra().get("zoneId");
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void reportActivityFloatClickEvent(Context context, final String key, String activityId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("activity_id", activityId);
        params.put("sid", serverId);
        // uname stays null until a login event; SDKNetworkApi sends null values as empty strings.
        params.put("uname", GameUSDK.getInstance().getGameUser().getUname());
        params.put("app_id", GameUSDK.getInstance().getAppId());
        // No loading dialog is shown, and each outcome is only logged, on the main thread.
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_ACTIVITIES_REPORT, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.d("activity report " + key + " success");
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.e("activity report " + key + " onError: code:" + code + ",msg:" + msg);
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e("activity report " + key + " onNetError: msg:" + msg);
            }
        });
    }
}
