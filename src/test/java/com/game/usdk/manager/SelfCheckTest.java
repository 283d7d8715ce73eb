/*
 * Robolectric tests of SelfCheckManager's overlay. Its float button opens a panel of integration
 * checks, a row opens its tips, and canExit closes tips, then the panel. Events posted in order
 * with their required extras mark items passing. Export writes an HTML report into the external
 * cache and shares it through FileProvider in a chooser.
 */
package com.game.usdk.manager;

import static com.game.usdk.example.ExampleGame.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.game.usdk.Vendor;
import com.game.usdk.example.ExampleGameActivity;
import com.game.usdk.weidget.FloatButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {

    /**
     * Share URIs are asserted to use this authority, and each export test registers FileProvider
     * under it.
     */
    private static final String AUTHORITY = "com.game.usdk.fileprovider";

    private Application app;
    private Activity activity;
    private ViewGroup content;

    @BeforeClass
    public static void startVendor() throws IOException {
        Vendor.start();
    }

    /**
     * The self-check and the FileProvider keep their state in statics for the whole process; each
     * test starts them anew on this test's application, with no event recorded and no provider
     * looked up.
     */
    @Before
    public void startSelfCheck() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling the context, float button and dialogs makes init and showSelfCheckFloatButton
        // build them anew on this test's activity.
        for (String name : new String[]{"sContext", "sFloatButton", "sSelfCheckResultDialog", "sTipsDialog"}) {
            staticField(SelfCheckManager.class, name).set(null, null);
        }
        // sEvent holds groups of boolean flags; every flag in every group is set to false, so
        // events posted in another test count for nothing.
        Object event = staticField(SelfCheckManager.class, "sEvent").get(null);
        for (Field group : event.getClass().getDeclaredFields()) {
            Object flags = group.get(event);
            for (Field flag : flags.getClass().getDeclaredFields()) {
                flag.setAccessible(true);
                flag.setBoolean(flags, false);
            }
        }
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        SelfCheckManager.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // The button is added to the activity's content view, where find looks for it.
        SelfCheckManager.showSelfCheckFloatButton(activity);
    }

    @Test
    public void overlayShowsPanelAndTipsAndBackClosesThemInOrder() {
        find(content, FloatButton.class, null).performClick();
        ListView list = find(content, ListView.class, null);
        // Row 0 is a group header; the onCreate item fails because no event has been posted since
        // the reset.
        assertEquals("常规", row(list, 0));
        assertTrue(rowFor(list, "Activity事件：onCreate").endsWith("不通过"));

        // Position 1, the first item under the header, opens its tips.
        list.performItemClick(null, 1, 1);
        assertNotNull(find(content, SelfCheckManager.TipItemView.class, null));
        // Each canExit call closes the topmost layer and returns false, so back closes the tips,
        // then the panel; only with nothing open does it return true.
        assertFalse(SelfCheckManager.canExit());
        assertNull(find(content, SelfCheckManager.TipItemView.class, null));
        assertNotNull(find(content, ListView.class, null));
        assertFalse(SelfCheckManager.canExit());
        assertNull(find(content, ListView.class, null));
        assertTrue(SelfCheckManager.canExit());

        find(content, FloatButton.class, null).performClick();
        find(content, Button.class, "关闭").performClick();
        assertNull(find(content, ListView.class, null));

        find(content, FloatButton.class, null).performClick();
        // The lifecycle button starts a HOME-category intent and closes the panel.
        find(content, Button.class, "测试生命周期").performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(find(content, ListView.class, null));
    }

    @Test
    public void postedEventsPassTheirItems() {
        // 2001, 6010, and 6020 with a uname extra each make one item pass.
        EventManager.postEvent(2001, null);
        EventManager.postEvent(6010, null);
        EventManager.postEvent(6020, ExampleGameActivity.extra("uname", "player"));
        // The failing ending 不通过 itself ends in 通过, so checks for a pass include the full-width
        // colon before it.
        assertTrue(item("Activity事件：onCreate").endsWith("：通过"));
        assertTrue(item("游戏事件：初始化").endsWith("：通过"));
        assertTrue(item("游戏事件：登录").endsWith("：通过"));
    }

    @Test
    public void eventsCountOnlyInIntegrationOrderWithTheirRequiredExtras() {
        // Login posted before init does not count, and stays failed after init is posted.
        EventManager.postEvent(6020, null);
        EventManager.postEvent(6010, null);
        assertTrue(item("游戏事件：登录").endsWith("不通过"));

        // Login posted again after init counts, so the server choice that follows is in order;
        // 6101 needs zoneName as well as zoneId.
        EventManager.postEvent(6020, null);
        EventManager.postEvent(6101, ExampleGameActivity.extra("zoneId", "5"));
        assertTrue(item("游戏事件：选择服务器").endsWith("不通过"));
        EventManager.postEvent(6101, ExampleGameActivity.extra("zoneId", "5", "zoneName", "s5"));
        assertTrue(item("游戏事件：选择服务器").endsWith("：通过"));

        String[] role = {"zoneId", "5", "zoneName", "s5", "roleId", "1", "roleName", "r", "RoleCreateTime", "1", "roleLevel", "1"};
        // copyOf keeps the first 10 strings, dropping roleLevel and its value, so 6102 fails until
        // all six role fields are sent.
        EventManager.postEvent(6102, ExampleGameActivity.extra(java.util.Arrays.copyOf(role, 10)));
        assertTrue(item("游戏事件：创建角色").endsWith("不通过"));
        EventManager.postEvent(6102, ExampleGameActivity.extra(role));
        assertTrue(item("游戏事件：创建角色").endsWith("：通过"));
    }

    @Test
    public void exportWritesTheReportAndSharesItThroughTheFileProvider() throws IOException {
        // Android creates the manifest's providers at start; Robolectric on first use.
        Robolectric.setupContentProvider(FileProvider.class, AUTHORITY);
        Intent share = export();

        // The share carries a content URI under AUTHORITY; its last segment names the report in
        // externalCacheDir/selfcheck, SelfCheckResult then 14 digits.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        assertEquals("text/html", share.getType());
        File report = new File(app.getExternalCacheDir(), "selfcheck/" + uri.getLastPathSegment());
        assertTrue(report.getName().matches("SelfCheckResult\\d{14}\\.html"));
        assertTrue(read(report).contains("<h1 style=\"text-align: center\">SDK接入自检报告</h1>"));
    }

    @Test
    public void exportOpensTheChooserFromTheApplicationWhenTheGameTargetsALaterSdk() {
        // a game's manifest may target above 26; Android then starts an activity from a
        // non-activity context only in a new task
        app.getApplicationInfo().targetSdkVersion = 30;
        Robolectric.setupContentProvider(FileProvider.class, AUTHORITY);
        // Export must still start a chooser with the HTML share from the application.
        assertEquals("text/html", export().getType());
    }

    @Test
    public void reportEscapesTextAndColoursPassAndFail() throws IOException {
        Robolectric.setupContentProvider(FileProvider.class, AUTHORITY);
        Uri uri = export().getParcelableExtra(Intent.EXTRA_STREAM);
        String html = read(new File(app.getExternalCacheDir(), "selfcheck/" + uri.getLastPathSegment()));

        // The manifest snippet in the report has angle brackets and quotes escaped as entities,
        // with line breaks as <br />.
        assertTrue(html.contains("&lt;meta-data android:name=&quot;SDK.GAMEID&quot; android:value=&quot;&quot;/&gt;<br />&lt;meta-data"));
        // the manifest's ids (100 < 1001) pass; its package does not start with com.sqw
        assertTrue(html.contains("<details><summary><b><a style=\"color: green\">【必接】</a>参数配置：<a style=\"color: green\">通过</a>"));
        // Passing items use green and a closed details element, failing ones red and details open.
        assertTrue(html.contains("<details open><summary><b><a style=\"color: red\">【必接】</a>包名：<a style=\"color: red\">不通过</a>"));
    }

    @Test
    public void exportWithNoFileProviderLookedUpAsksForOne() {
        // With no provider registered, export toasts a request to set up FileProvider and starts
        // nothing.
        find(content, FloatButton.class, null).performClick();
        find(content, Button.class, "导出报告").performClick();
        assertEquals("请先配置FileProvider", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void floatButtonFollowsADragAndSnapsToTheNearestEdge() {
        // Runs what is due on the main looper first, so work the button posted has run before the
        // drag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FloatButton button = find(content, FloatButton.class, null);
        ViewGroup parent = (ViewGroup) button.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at (10,10) then a move to (110,60) shifts the button by the move's delta, 100 right
        // and 50 down from 0,0.
        button.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, 60, 0));
        assertEquals(100, button.getLeft());
        assertEquals(50, button.getTop());
        // nearest edge: the top (50) before the left (100), the right and the bottom
        button.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, 60, 0));
        assertEquals(100, button.getLeft());
        assertEquals(0, button.getTop());

        button.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Dragging by the parent's width pushes it past the right side; on release its right edge
        // lands on the parent's.
        button.onTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 10 + parent.getWidth(), 40, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10 + parent.getWidth(), 40, 0));
        assertEquals(parent.getWidth(), button.getRight());

        // a tap opens the panel
        button.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNotNull(find(content, ListView.class, null));
    }

    private Intent export() {
        find(content, FloatButton.class, null).performClick();
        find(content, Button.class, "导出报告").performClick();
        // Export must start a chooser, read from the application, wrapping an ACTION_SEND intent;
        // the inner share is returned.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /** Opens the panel, reads the row of the item, and closes the panel. */
    private String item(String label) {
        find(content, FloatButton.class, null).performClick();
        String row = rowFor(find(content, ListView.class, null), label);
        // canExit closes the panel again, so each item call opens a fresh one.
        assertFalse(SelfCheckManager.canExit());
        return row;
    }

    private static String rowFor(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only item rows start with 【必接】, the label and a full-width colon; header rows never
            // match, and a missing label fails the test.
            if (row(list, i).startsWith("【必接】" + label + "：")) {
                return row(list, i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static String row(ListView list, int position) {
        // Each row view is built from the adapter without attaching it to the list, and its text
        // is read from a TextView inside.
        return find(list.getAdapter().getView(position, null, list), TextView.class, null).getText().toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        // Private statics are read and written by reflection; setAccessible lifts the access
        // check.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
