/*
 * Plays the game's side of the integration from its lifecycle. onCreate posts a fixed series of
 * events, the login carrying a user name and the game-data ones a zone and role. It then shows the
 * self-check button and requests activities with the same zone and role. The other callbacks post
 * one event each. Events reach handlers synchronously, so once
 * GameUSDKApplicationProxy.onAppCreate has registered them, the user name and server id are
 * already stored when requestActivities runs.
 */
package com.game.usdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.model.GameUGameData;

import java.util.HashMap;

/**
 * An example game's main Activity: it does the game's part of the integration. The events are the
 * ones the SDK's public API posts (init, login, choose server, lifecycle, ...).
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.postEvent(2001, null);
        SelfCheckManager.showSelfCheckFloatButton(this);

        EventManager.postEvent(6010, null);
        EventManager.postEvent(6020, extra("uname", "player001"));
        // zoneId "5" here becomes DataReportManager's serverId for later click reports.
        EventManager.postEvent(6101, extra("zoneId", "5", "zoneName", "双线5服"));
        EventManager.postEvent(6103, extra("zoneId", "5", "zoneName", "双线5服", "roleId", "9001",
                "roleName", "剑客", "RoleCreateTime", "1765500000", "roleLevel", "1"));

        GameUGameData gameData = new GameUGameData();
        gameData.setZoneId("5");
        gameData.setZoneName("双线5服");
        gameData.setRoleId("9001");
        gameData.setRoleName("剑客");
        // The game data is filled by hand because requestActivities takes it directly rather than
        // from the posted events.
        ActivitiesManager.INSTANCE.requestActivities(this, gameData);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventManager.postEvent(2003, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.postEvent(2004, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventManager.postEvent(2005, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventManager.postEvent(2006, null);
    }

    @Override
    public void onBackPressed() {
        // When canExit returns false the back key does nothing at all, and the exit event is not
        // posted.
        if (SelfCheckManager.canExit()) {
            EventManager.postEvent(6050, null);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventManager.postEvent(2007, null);
        // ActivitiesManager is shut down after the destroy event is posted and before the Activity
        // itself is torn down.
        ActivitiesManager.INSTANCE.onDestroy();
        super.onDestroy();
    }

    /**
     * Pairs each key with the value after it: extra("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count throws on the last key, and a repeated key keeps its later value.
     */
    public static HashMap<String, String> extra(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
