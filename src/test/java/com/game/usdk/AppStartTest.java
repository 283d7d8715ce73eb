package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.game.usdk.example.ExampleGameActivity;
import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.xutils.tools.utils.ScreenUtils;
import com.games37.gamessdk.modules.third.OAIDManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startVendor() throws IOException {
        Vendor.start();
    }

    @Test
    public void startsTheManagersAndHandsOnToTheProxyInTheMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, GameUSDKApplicationProxy.getInstance().getApplication());
        assertNotNull(OAIDManager.getInstance(app).getOaid());
        // Reports are sent off the main thread, so the looper is idled repeatedly until the server
        // has logged both start events, the first carrying app and game ids.
        Vendor.idleUntil(() -> Vendor.got("statistics", "event=1001", "app_id=100", "game_id=1001") && Vendor.got("statistics", "event=1002"));

        // onCreate started the proxy's listeners: the login event sets the current user
        EventManager.postEvent(6020, ExampleGameActivity.extra("uname", "player"));
        assertEquals("player", GameUSDK.getInstance().getGameUser().getUname());

        // Zeroing the width first means the assert proves onConfigurationChanged wrote it again
        // from the current screen width.
        ActivitiesManager.screenWidth = 0;
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(ScreenUtils.getScreenWidth(app), ActivitiesManager.screenWidth);
    }

    @Test
    public void aSecondaryProcessWithoutMultipleProcessesSkipsTheProxy() {
        Application main = RuntimeEnvironment.getApplication();
        // A process name with a suffix makes the new application see itself as secondary; the
        // finally block restores the name so later tests run as the main process.
        ShadowApplication.setProcessName(main.getPackageName() + ":remote");
        try {
            GameUSDKApplication secondary = new GameUSDKApplication();
            secondary.attachBaseContext(main.getBaseContext());
            secondary.onCreate();
            // The proxy still holds the main application, so the secondary one did not replace it.
            assertSame(main, GameUSDKApplicationProxy.getInstance().getApplication());
        } finally {
            ShadowApplication.setProcessName(main.getPackageName());
        }
    }
}
