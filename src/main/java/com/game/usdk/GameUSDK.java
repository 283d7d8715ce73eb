package com.game.usdk;

import android.app.Application;

import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.SDKTools;

/**
 * sdk 对外入口：游戏参数与当前用户
 */
public class GameUSDK implements EventManager.EventHandler {

    /**
     * Built eagerly. onAppCreate registers it as the "game_user" event handler.
     */
    private static final GameUSDK INSTANCE = new GameUSDK();

    private final GameUser gameUser = new GameUser();

    public static GameUSDK getInstance() {
        return INSTANCE;
    }

    /**
     * 游戏 APP_ID，manifest meta-data "SQH5SDK.appid"
     */
    public String getAppId() {
        return getMetaValue("SQH5SDK.appid");
    }

    /**
     * 研发使用的 GAME_ID，manifest meta-data "SDK.GAMEID"
     */
    public String getSQGameId() {
        return getMetaValue("SDK.GAMEID");
    }

    public GameUser getGameUser() {
        return gameUser;
    }

    /**
     * The login event (6020) carries the user name.
     */
    @Override
    public void onEvent(EventManager.Event event) {
        // An extra without "uname" still overwrites the user name, with null.
        if (event.getFlag() == 6020 && event.getExtra() != null) {
            gameUser.setUname(event.getExtra().get("uname"));
        }
    }

    /**
     * A number in the manifest comes back from the Bundle as an Integer, so the value is read as
     * an Object.
     */
    private String getMetaValue(String key) {
        // There is no application before onAppAttachBaseContext, so every value is null until
        // then.
        Application application = GameUSDKApplicationProxy.getInstance().getApplication();
        if (application == null) {
            return null;
        }
        Object value = SDKTools.getMetaData(application).get(key);
        // An integer such as 1001 comes back as "1001".
        return value == null ? null : String.valueOf(value);
    }
}
