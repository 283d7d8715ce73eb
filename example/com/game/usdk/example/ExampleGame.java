/*
 * Drives ExampleGameActivity through one Robolectric run and prints a tagged line for each step.
 * The steps are the self-check button and its list, the exported report and its share chooser, the
 * two activity pages the SDK opens one after another, the floating icon, the back-key exit, and
 * finally every line of the /log of the server named by usdk.server. Robolectric only records
 * started intents, so waitForPage advances the main looper until a WebViewActivity intent is
 * queued, and the test then builds and finishes that page itself. find looks up views depth-first
 * by type and, optionally, by exact text.
 */
package com.game.usdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.game.usdk.GameUSDKApplicationProxy;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.weidget.FloatButton;
import com.game.usdk.weidget.floatview.ActivityFloatView;
import com.game.usdk.weidget.webview.WebViewActivity;
import com.games37.gamessdk.modules.third.OAIDManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/**
 * Runs the example game in Robolectric, the SDK's host here, against the vendor stand-in server
 * (-Dusdk.server), and prints what each job gives back. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("app start", "application " + app.getClass().getName() + ", proxy holds "
                + GameUSDKApplicationProxy.getInstance().getApplication().getClass().getSimpleName()
                + ", oaid " + OAIDManager.getInstance(app).getOaid());

        // Android creates the manifest's providers at start; Robolectric on first use.
        Robolectric.setupContentProvider(FileProvider.class, "com.game.usdk.fileprovider");
        // Baseline for the open delay printed for each page; it is reset after each page is
        // closed.
        long since = SystemClock.uptimeMillis();
        // setup() runs onCreate through onResume, so the SDK events, the self-check button and the
        // activities request all happen here.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ViewGroup content = game.get().findViewById(android.R.id.content);

        // The test relies on the button being there; with a null text, find takes the first
        // FloatButton in depth-first order.
        FloatButton button = find(content, FloatButton.class, null);
        print("self-check", "button 自检 shown: " + (button != null));
        // The click is expected to add the list that the next search finds under the same content
        // view.
        button.performClick();
        ListView list = find(content, ListView.class, null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row, and the row's first TextView is
            // the one printed.
            print("self-check", find(list.getAdapter().getView(i, null, list), TextView.class, null).getText().toString());
        }
        // Clicks position 1 with id 1 and no row view.
        list.performItemClick(null, 1, 1);
        // canExit is called three times in a row so the printed values show how consecutive back
        // presses are answered.
        print("self-check", "tap item 1, then back: canExit " + SelfCheckManager.canExit() + ", "
                + SelfCheckManager.canExit() + ", " + SelfCheckManager.canExit());

        button.performClick();
        // Reopens the panel and presses the button whose text is exactly 导出报告.
        find(content, Button.class, "导出报告").performClick();
        // getNextStartedActivity takes the next recorded intent off Robolectric's queue. Here that
        // is the chooser, which carries the share intent in EXTRA_INTENT, and the share intent
        // carries the file uri in EXTRA_STREAM.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is rebuilt from the external cache dir, a selfcheck folder and the uri's last
        // segment, so it assumes the file name appears unchanged in the uri.
        print("report", "written " + app.getExternalCacheDir() + "/selfcheck/" + uri.getLastPathSegment());
        print("report", "chooser " + chooser.getAction() + " of " + share.getAction() + " " + share.getType() + " " + uri);
        SelfCheckManager.canExit();

        ActivityFloatView floatView = null;
        // Two pages are expected: the first after the request made in onCreate, the second only
        // after the first is closed.
        for (int page = 0; page < 2; page++) {
            Intent opened = waitForPage();
            print("activities", "opened " + (SystemClock.uptimeMillis() - since) / 1000 + "s after "
                    + (page == 0 ? "the request: " : "closing the last: ") + opened.getStringExtra(WebViewActivity.EXTRA_URL));
            if (floatView == null) {
                // The floating icon is read as the latest popup window, once, while the first page
                // is up.
                floatView = (ActivityFloatView) shadowOf(app).getLatestPopupWindow();
                int[] position = floatView.getFloatPosition();
                print("float icon", "shown " + floatView.isShowing() + " at x=" + position[0] + " y=" + position[1]
                        + ", left side " + floatView.isFloatLeftShow());
            }
            // Building and finishing the page runs WebViewActivity.finish, whose PAGE_CLOSED
            // notice lets ActivitiesManager go on to the next page.
            Robolectric.buildActivity(WebViewActivity.class, opened).setup().get().finish();
            print("activities", "closed it");
            // Restarts the baseline so the second delay counts from the close.
            since = SystemClock.uptimeMillis();
        }

        // The view id is resolved by resource name at run time.
        View icon = floatView.getContentView().findViewById(app.getResources().getIdentifier("sdk_float_img_small_logo", "id", app.getPackageName()));
        // A down and an up at the same point (30, 30) make a tap on the small logo.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 30, 0));
        print("float icon", "tap opened " + waitForPage().getStringExtra(WebViewActivity.EXTRA_URL));
        floatView.getContentView().findViewById(app.getResources().getIdentifier("sdk_float_img_close", "id", app.getPackageName())).performClick();
        // Runs what the close click posted, for up to a second of looper time, before isShowing is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("float icon", "close tapped, showing " + floatView.isShowing());

        // The activity finishes only if SelfCheckManager.canExit returns true at this point.
        game.get().onBackPressed();
        print("exit", "back with no overlay: finishing " + game.get().isFinishing());
        // Running the rest of the lifecycle reaches onDestroy, which posts its event and calls
        // ActivitiesManager.onDestroy.
        game.pause().stop().destroy();

        // Gives the report threads started by SDKNetworkApi real time to reach the server before
        // its log is read.
        Thread.sleep(500);
        try (InputStream in = new URL(System.getProperty("usdk.server") + "/log").openStream()) {
            // The \A delimiter makes the first token the whole body, which is then split into
            // lines.
            for (String line : new Scanner(in, StandardCharsets.UTF_8).useDelimiter("\\A").next().split("\n")) {
                print("server got", line);
            }
        }
    }

    /**
     * Lets time pass (network answers, delays) until the SDK starts its web page.
     */
    private static Intent waitForPage() throws InterruptedException {
        // Each round moves the looper 100 ms and sleeps 10 ms of real time so network threads can
        // post their answers; 400 rounds give 40 s of looper time before the error.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other activities are taken off the queue here and dropped.
            if (intent != null && WebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no page opened");
    }

    /**
     * Searches depth-first, parent before children, and the first match wins. A non-null text is
     * compared with the whole getText, so it only suits TextView types; null comes back when
     * nothing matches.
     */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(String job, String line) {
        System.out.println("[" + job + "] " + line);
    }
}
