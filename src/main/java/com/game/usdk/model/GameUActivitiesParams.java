/*
 * Collects the activities request values once, in the constructor. A login after construction does
 * not change uname here. App and game ids are null until the proxy holds the Application.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;
import com.games37.gamessdk.modules.third.OAIDManager;

/**
 * 请求平台活动的参数
 */
public class GameUActivitiesParams {

    public String app_id;
    public String game_id;
    public String uname;
    public String oaid;
    public String sdk_version;
    public String package_name;

    public GameUActivitiesParams(Context context) {
        app_id = GameUSDK.getInstance().getAppId();
        game_id = GameUSDK.getInstance().getSQGameId();
        uname = GameUSDK.getInstance().getGameUser().getUname();
        oaid = OAIDManager.getInstance(context).getOaid();
        sdk_version = GameUSDKCheckList.SDK_VERSION;
        package_name = context.getPackageName();
    }
}
