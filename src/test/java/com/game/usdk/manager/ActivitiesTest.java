package com.game.usdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.game.usdk.Vendor;
import com.game.usdk.example.ExampleGameActivity;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.weidget.floatview.ActivityFloatView;
import com.game.usdk.weidget.webview.WebViewActivity;
import com.game.usdk.xutils.tools.utils.ScreenUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Float config left unclosed so each test can append side and offset fields; Vendor.answer
     * turns the single quotes into JSON quotes.
     */
    private static final String FLOAT = "'floatIconConfig':{'activityId':'f1','iconUrl':'{server}/icon.png','pageUrl':'{server}/page/f1'";

    private Application app;
    private Activity activity;

    @BeforeClass
    public static void startVendor() throws IOException {
        Vendor.start();
    }

    @Before
    public void startGame() {
        // The manager is a process-wide singleton, so pages still pending and the icon from an
        // earlier test are dropped before each test.
        ActivitiesManager.INSTANCE.onDestroy();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pushedPagesOpenAfterTheirDelayThenOneAfterAnother() throws IOException {
        // a1 waits 3 s and a2 10 s; at 2.9 s of looper time nothing has started, and at 3.1 s a1
        // has.
        request("{'activeListConfig':[" + page("a1", 5, 3) + "," + page("a2", 5, 10) + "]}", url("a2"));
        idleFor(2900);
        assertNull(openedPage());
        idleFor(200);
        Intent first = openedPage();
        // The opened URL carries sid from zone 5, then sname, and ends with from_type=0 for a
        // pushed page.
        assertTrue(first.getStringExtra(WebViewActivity.EXTRA_URL).startsWith(url("a1") + "?sid=5&sname="));
        assertTrue(first.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("&from_type=0"));

        // Finishing a1's page lets a2 open with no further clock time, though its own 10 s delay
        // has not yet passed.
        Robolectric.buildActivity(WebViewActivity.class, first).setup().get().finish();
        idleFor(0);
        assertTrue(openedPage().getStringExtra(WebViewActivity.EXTRA_URL).startsWith(url("a2") + "?"));
    }

    @Test
    public void dailyLimitRefusesShowingsPastItAndALimitBelowOneNeverShows() throws IOException {
        for (int i = 1; i <= 3; i++) {
            // Each round pushes never (limit 0), twice (limit 2) and a new tail page; rounds 1 and
            // 2 open twice first, round 3 finds it used up and opens tail3, and never is skipped
            // in every round.
            request("{'activeListConfig':[" + page("never", 0, 0) + "," + page("twice", 2, 0) + "," + page("tail" + i, 1, 0) + "]}", url("tail" + i));
            idleFor(0);
            assertTrue(openedPage().getStringExtra(WebViewActivity.EXTRA_URL).startsWith(url(i < 3 ? "twice" : "tail3") + "?"));
        }
    }

    @Test
    public void onlyPushedListPagesCountAsActivityUrls() throws IOException {
        request("{'activeListConfig':[" + page("a1", 5, 100) + "]}", url("a1"));
        // Only URLs from the pushed list count: from_type=1 is the float icon's entry, and other
        // paths are not activities.
        assertTrue(ActivitiesManager.INSTANCE.isActivityUrl(url("a1") + "?sid=5&from_type=0"));
        assertFalse(ActivitiesManager.INSTANCE.isActivityUrl(url("a1") + "?sid=5&from_type=1"));
        assertFalse(ActivitiesManager.INSTANCE.isActivityUrl(url("other")));
    }

    /**
     * The second answer used to block the main looper for good in a full queue; the watchdog
     * interrupts such a block, which then ends in a failure.
     */
    @Test
    public void aLongerLaterListIsQueuedWhole() throws IOException {
        request("{'activeListConfig':[" + page("a1", 5, 100) + "]}", url("a1"));
        final Thread main = Thread.currentThread();
        // A daemon timer interrupts the test thread after 10 s and every second after, so a
        // blocked main looper ends in an exception instead of hanging the run.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                main.interrupt();
            }
        }, 10000, 1000);
        try {
            // Three pages arrive while a1 is still held; all must be taken in, shown by the middle
            // page b2.
            request("{'activeListConfig':[" + page("b1", 5, 100) + "," + page("b2", 5, 100) + "," + page("b3", 5, 100) + "]}", url("b3"));
            assertTrue(ActivitiesManager.INSTANCE.isActivityUrl(url("b2")));
        } finally {
            // Cancelling the timer and then clearing the interrupt flag keep a late interrupt from
            // reaching the next test.
            watchdog.cancel();
            Thread.interrupted();
        }
    }

    @Test
    public void floatIconOpensItsPageAndReportsOpenAndClose() throws IOException {
        // floatSide 2 puts the icon at the right, screen width less 50 dp; floatYBottom 20 puts it
        // 20% above the bottom, so on an 800 px screen y = 800 − 160 = 640.
        ActivityFloatView floatView = requestFloat("{" + FLOAT + ",'floatSide':2,'floatYBottom':20}}");
        ImageView icon = view(floatView, "sdk_float_img_small_logo");
        // The icon image is fetched from the server, so the test polls until a bitmap is set.
        Vendor.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        int height = ScreenUtils.getScreenHeight(app);
        assertEquals(ScreenUtils.getScreenWidth(app) - ScreenUtils.dip2px(app, 50), floatView.getFloatPosition()[0]);
        assertEquals(height - (int) (height * 0.2f), floatView.getFloatPosition()[1]);

        // Picking zone 7 makes the report carry sid 7 instead of the request's 5.
        EventManager.postEvent(6101, ExampleGameActivity.extra("zoneId", "7", "zoneName", "s7"));
        // a move shorter than 10px is a tap
        touch(icon, MotionEvent.ACTION_DOWN, 300, 100);
        touch(icon, MotionEvent.ACTION_MOVE, 305, 104);
        touch(icon, MotionEvent.ACTION_UP, 305, 104);
        idleFor(0);
        String page = openedPage().getStringExtra(WebViewActivity.EXTRA_URL);
        assertTrue(page.startsWith(url("f1") + "?") && page.contains("from_type=1"));
        // The open report is sent off the main thread, hence the polling for its key, activity id,
        // zone and app id.
        Vendor.idleUntil(() -> Vendor.got("report", "key=float_icon_open", "activity_id=f1", "sid=7", "app_id=100"));

        view(floatView, "sdk_float_img_close").performClick();
        // 500 ms of looper time passes before the check, so any delayed dismissal has run.
        idleFor(500);
        assertFalse(floatView.isShowing());
        Vendor.idleUntil(() -> Vendor.got("report", "key=float_icon_close", "activity_id=f1"));
    }

    @Test
    public void floatStartsOnItsSideAndReleaseSnapsToTheNearerSide() throws IOException {
        // floatSide 1 starts the icon at x 0 and, with no floatYBottom, 30% above the bottom: y =
        // 800 − 240 = 560 on an 800 px screen.
        ActivityFloatView floatView = requestFloat("{" + FLOAT + ",'floatSide':1}}");
        int height = ScreenUtils.getScreenHeight(app);
        int width = ScreenUtils.getScreenWidth(app);
        assertEquals(0, floatView.getFloatPosition()[0]);
        assertEquals(height - (int) (height * 0.3f), floatView.getFloatPosition()[1]);

        View icon = view(floatView, "sdk_float_img_small_logo");
        // Dragging from x 10 to just past the middle and releasing snaps to the right edge, width
        // less 50 dp; dragging back just short of the middle snaps to x 0 on the left.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 100);
        touch(icon, MotionEvent.ACTION_MOVE, width / 2 + 20, 150);
        touch(icon, MotionEvent.ACTION_UP, width / 2 + 20, 150);
        assertEquals(width - ScreenUtils.dip2px(app, 50), floatView.getFloatPosition()[0]);
        assertFalse(floatView.isFloatLeftShow());

        touch(icon, MotionEvent.ACTION_DOWN, width / 2 + 20, 150);
        touch(icon, MotionEvent.ACTION_MOVE, width / 2 - 20, 150);
        touch(icon, MotionEvent.ACTION_UP, width / 2 - 20, 150);
        assertEquals(0, floatView.getFloatPosition()[0]);
        assertTrue(floatView.isFloatLeftShow());
        // Neither drag moved less than 10 px, so neither counts as a tap and no page has started.
        idleFor(0);
        assertNull(openedPage());
    }

    @Test
    public void aResponseWithoutFloatConfigRemovesTheIcon() throws IOException {
        // The icon from the first answer goes away once a later answer has no floatIconConfig.
        ActivityFloatView floatView = requestFloat("{" + FLOAT + "}}");
        request("{'activeListConfig':[" + page("a1", 5, 100) + "]}", url("a1"));
        idleFor(500);
        assertFalse(floatView.isShowing());
    }

    @Test
    public void onDestroyCancelsPendingPagesAndRemovesTheIcon() throws IOException {
        // A page due in 3 s and the icon are both pending; after onDestroy, 5 s of looper time
        // start nothing and the icon is gone.
        ActivityFloatView floatView = requestFloat("{'activeListConfig':[" + page("a1", 5, 3) + "]," + FLOAT + "}}");
        ActivitiesManager.INSTANCE.onDestroy();
        idleFor(5000);
        assertNull(openedPage());
        assertFalse(floatView.isShowing());
    }

    /**
     * One list entry: daily_show_times caps openings per day and delay_show_seconds sets the wait
     * before opening.
     */
    private static String page(String id, int dailyTimes, int delaySeconds) {
        return "{'activity_id':'" + id + "','page_url':'{server}/page/" + id + "','daily_show_times':" + dailyTimes
                + ",'delay_show_seconds':" + delaySeconds + "}";
    }

    /**
     * Expected page URL: the usdk.server system property, then /page/ and the id.
     */
    private static String url(String id) {
        return System.getProperty("usdk.server") + "/page/" + id;
    }

    /** Asks for the activities and waits until the answer holding lastPage is taken in. */
    private void request(String answer, String lastPage) throws IOException {
        // isActivityUrl turning true for the last page shows the whole answer has been parsed on
        // the main looper.
        send(answer);
        Vendor.idleUntil(() -> ActivitiesManager.INSTANCE.isActivityUrl(lastPage));
    }

    private ActivityFloatView requestFloat(String answer) throws IOException {
        send(answer);
        // The float icon is a popup window; waiting until the newest one shows means the answer's
        // float config was applied.
        Vendor.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return (ActivityFloatView) shadowOf(app).getLatestPopupWindow();
    }

    private void send(String answer) throws IOException {
        Vendor.answer(answer);
        // Zone 5 and role 9001 go with every request, which is why pushed URLs start with sid=5.
        GameUGameData gameData = new GameUGameData();
        gameData.setZoneId("5");
        gameData.setZoneName("s5");
        gameData.setRoleId("9001");
        gameData.setRoleName("r");
        ActivitiesManager.INSTANCE.requestActivities(activity, gameData);
    }

    private Intent openedPage() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // and null means none since; any start must be a WebViewActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent == null || WebViewActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private <T extends View> T view(ActivityFloatView floatView, String name) {
        return floatView.getContentView().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // A fresh event with down time 0 and no meta state, dispatched as a real touch would be.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0));
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs all that falls due;
        // idleFor(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
