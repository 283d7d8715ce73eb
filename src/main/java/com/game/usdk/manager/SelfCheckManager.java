/*
 * Debug-only integration checker for the SDK. When the asset debug.properties sets DEBUG to true,
 * init registers a handler with EventManager, and handleEvent sets boolean flags in the shared
 * CheckEvent as lifecycle, application and game events arrive; later game steps count only once
 * the flags they depend on are already set. A floating button attached to an activity opens a
 * full-screen panel, and each opening calls ensureEventItems, which rebuilds three static lists of
 * EventItem rows from those flags and from direct checks of the manifest, package name, APK
 * contents and loadable classes. The panel shows the rows through EventAdapter, opens a tips
 * overlay for a tapped row, and can export the same lists as an HTML report shared through a
 * FileProvider URI. canExit lets the host close these overlays on back press, and init must run
 * before the other entry points because they rely on sEnabled and sContext.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.weidget.FloatButton;
import com.game.usdk.xutils.FileUtils;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.game.usdk.xutils.tools.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 接入自检
 */
public class SelfCheckManager {

    /**
     * Key under which sEventHandler is registered with EventManager in init.
     */
    private static final String NAME = "self_check";

    /**
     * Stays false unless init reads DEBUG as true. While it is false no handler is registered and
     * showSelfCheckFloatButton returns at once, so no flags are collected and no UI appears.
     */
    private static boolean sEnabled;

    /**
     * Set only by the first init call. It is later used for package, asset, cache-directory and
     * chooser access, so init must have run before a report is built or exported.
     */
    private static Context sContext;
    /**
     * The three row lists are null until the first ensureEventItems call, which creates them; each
     * later call clears and refills them. exportSelfCheckResult reads whatever the last fill left,
     * and that fill has always happened, because the export button only exists in a panel that ran
     * ensureEventItems first.
     */
    private static List<EventItem> sCommonEventItems;
    private static List<EventItem> sActivityEventItems;
    private static List<EventItem> sGameEventItems;
    /**
     * The one flag store, written by handleEvent and read by ensureEventItems. Nothing in this
     * class sets a flag back to false, so once a check passes it stays passed for as long as the
     * class stays loaded.
     */
    private static final CheckEvent sEvent = new CheckEvent();

    /**
     * Only the first call does any work: once sContext is set the guard returns early, so a later
     * call with another context cannot change sEnabled or register the handler a second time.
     */
    public static void init(Context context) {
        if (sContext != null) {
            return;
        }
        // The application context is kept in preference to the one passed in, so the static field
        // does not hold on to an activity.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        sContext = context;

        // A missing asset or a read failure ends in the IOException catch, where it is only logged
        // and sEnabled stays false. Boolean.parseBoolean gives true for "true" in any letter case
        // and false for any other text; an absent key also leaves the flag false.
        try (InputStream is = context.getResources().getAssets().open("debug.properties")) {
            Properties p = new Properties();
            p.load(is);

            String debug = p.getProperty("DEBUG");
            if (debug != null) {
                sEnabled = Boolean.parseBoolean(debug);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // sEventHandler is a static final field, so its initializer runs when the class loads,
        // before init can be called. It is therefore non-null here even though it is declared
        // further down.
        if (sEnabled) {
            EventManager.registerEventHandler(NAME, sEventHandler);
        }
    }

    public static void showSelfCheckFloatButton(final Activity activity) {
        if (!sEnabled) {
            return;
        }
        // The button is created and attached to the first activity passed in, and anew once that
        // activity has gone (recreated on rotation or relaunched). Other activities reuse the
        // static field, so no second button is added.
        if (sFloatButton == null || !CommonUtils.isValidActivity((Activity) sFloatButton.getContext())) {
            sFloatButton = new FloatButton(activity);
            // 56dp is used for both sides, giving a square button.
            final int width = ViewUtils.dp2px(56);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, width);
            sFloatButton.setText("自检");
            sFloatButton.setBorderWidth(ViewUtils.dp2px(1));
            // The listener captures the activity from the call that built this button, so the
            // panel always opens over that activity, even when later calls pass a different one.
            sFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelfCheckResultDialog(activity);
                }
            });
            activity.addContentView(sFloatButton, lp);
        }
    }

    /**
     * Back-press helper that closes at most one overlay per call and returns true only when
     * neither overlay is showing. The tips overlay is checked first because it is added after the
     * panel and sits above it. With both open, the first call closes the tips and returns false,
     * the second closes the panel and returns false, and the third returns true.
     */
    public static boolean canExit() {
        // sTipsDialog is non-null only while the overlay is attached, because its detach listener
        // sets the field back to null.
        if (sTipsDialog != null) {
            hideTipsDialog();
            return false;
        }
        // The field keeps the last panel built even after it has been removed, so having a parent
        // is the test for whether the panel is showing.
        if (sSelfCheckResultDialog != null && sSelfCheckResultDialog.getParent() != null) {
            hideSelfCheckResultDialog();
            return false;
        }
        return true;
    }

    private static FloatButton sFloatButton;
    private static LinearLayout sSelfCheckResultDialog;

    /**
     * Builds the full-screen panel: an orange title bar holding the lifecycle-test, export and
     * close buttons, then a ListView of the current rows, and adds it over the activity's content.
     * The panel is a plain view inside the activity, not a window, so it disappears with the
     * activity.
     */
    private static void showSelfCheckResultDialog(final Activity activity) {
        // A new panel is built on every open, and ensureEventItems refills the lists from the
        // current flags. Each opening therefore shows the state at that moment.
        sSelfCheckResultDialog = new LinearLayout(activity);
        sSelfCheckResultDialog.setOrientation(LinearLayout.VERTICAL);
        sSelfCheckResultDialog.setBackgroundColor(Color.WHITE);
        sSelfCheckResultDialog.setClickable(true);
        sSelfCheckResultDialog.setFocusable(true);
        sSelfCheckResultDialog.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // With SHOW_DIVIDER_MIDDLE and only two children, the title bar and the list, this draws
        // one orange line between them.
        Drawable divider = new ColorDrawable(Color.parseColor("#FF8200"));
        sSelfCheckResultDialog.setDividerDrawable(divider);

        FrameLayout titleLayout = new FrameLayout(activity);
        // Fixed 40dp title bar; the three buttons below sit inside it by gravity: start, end, and
        // end offset by a margin.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40)));
        titleLayout.setBackgroundColor(Color.parseColor("#FF8200"));
        sSelfCheckResultDialog.addView(titleLayout);

        TextView titleTextView = new TextView(activity);
        titleTextView.setText("自检");
        titleTextView.setTextSize(20);
        titleTextView.setTextColor(Color.WHITE);
        titleLayout.addView(titleTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button homeButton = new Button(activity);
        homeButton.setBackgroundColor(Color.TRANSPARENT);
        homeButton.setTextColor(Color.WHITE);
        homeButton.setText("测试生命周期");
        // Hides the panel and opens the home screen, which sends the game to the background.
        // Returning to the game then fires pause and stop, followed by restart, start and resume,
        // so those activity rows can pass the next time the panel is opened.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelfCheckResultDialog();

                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(home);
            }
        });
        titleLayout.addView(homeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        Button reportButton = new Button(activity);
        reportButton.setBackgroundColor(Color.TRANSPARENT);
        reportButton.setTextColor(Color.WHITE);
        reportButton.setText("导出报告");
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportSelfCheckResult();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        // The export button shares END gravity with the close button, and this 56dp right margin
        // keeps a space for the close button so the two do not overlap.
        params.rightMargin = ViewUtils.dp2px(56);
        titleLayout.addView(reportButton, params);

        Button closeButton = new Button(activity);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelfCheckResultDialog();
            }
        });
        titleLayout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        ListView listView = new ListView(activity);
        // MATCH_PARENT height lets the list take all the space left under the 40dp title bar.
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GradientDrawable listViewDivider = new GradientDrawable();
        listViewDivider.setColor(Color.parseColor("#EEEEEE"));
        listViewDivider.setSize(0, ViewUtils.dp2px(1));
        listView.setDivider(listViewDivider);
        // A transparent selector hides the pressed highlight; rows give feedback only by opening
        // the tips overlay.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Local list in display order: a title row, then the rows of that group, three times over.
        // The click listener indexes into this same list, so positions include the title rows.
        final List<EventItem> eventList = new ArrayList<>();
        // Must run before the addAll calls: on the first opening the static lists are still null,
        // and on later ones this refreshes them from the current flags.
        ensureEventItems();
        eventList.add(EventItem.obtainEventTitleItem("常规"));
        eventList.addAll(sCommonEventItems);
        eventList.add(EventItem.obtainEventTitleItem("Activity事件"));
        eventList.addAll(sActivityEventItems);
        eventList.add(EventItem.obtainEventTitleItem("游戏事件"));
        eventList.addAll(sGameEventItems);
        listView.setAdapter(new EventAdapter(eventList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventItem item = eventList.get(position);
                // Title rows ignore taps; only event rows open the tips overlay.
                if (item.type == EventItem.TYPE_EVENT) {
                    showTipsDialog(activity, item);
                }
            }
        });
        sSelfCheckResultDialog.addView(listView);
        // Added as a MATCH_PARENT content view. Because the root was made clickable and focusable
        // above, touches on the panel are not passed to the game's views beneath it.
        activity.addContentView(sSelfCheckResultDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Detaches the panel from the content frame it was added to; the field keeps the reference,
     * and canExit relies on that when it checks getParent.
     */
    private static void hideSelfCheckResultDialog() {
        ((ViewGroup) sSelfCheckResultDialog.getParent()).removeView(sSelfCheckResultDialog);
    }

    /**
     * Builds an HTML report from the three lists as the last ensureEventItems call filled them,
     * writes it to a timestamped file in the external cache directory, and offers it through the
     * system share chooser. Every failure after the file write is caught and logged, so the method
     * never throws from the sharing step.
     */
    private static void exportSelfCheckResult() {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html lang=\"en\">");
        builder.append("<head>");
        builder.append("<meta charset=\"utf-8\"><title>SDK接入自检报告</title></head>");
        builder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>");
        builder.append("<meta name=\"applicable-device\" content=\"mobile\">");
        builder.append("<body>");
        builder.append("<h1 style=\"text-align: center\">SDK接入自检报告</h1>");
        builder.append("<br />");
        linkEvents("常规", sCommonEventItems, builder);
        linkEvents("Activity事件", sActivityEventItems, builder);
        linkEvents("游戏事件", sGameEventItems, builder);
        builder.append("</body>");
        builder.append("</html>");


        String env = sContext.getExternalCacheDir().getAbsolutePath();
        // Locale.US keeps the digits ASCII whatever the device language is. The pattern gives a
        // 14-digit stamp down to the second, so exports made in different seconds get different
        // file names.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timeStr = format.format(new Date());

        // The result has the form external-cache/selfcheck/SelfCheckResult followed by the
        // 14-digit stamp and .html.
        String path = env + "/selfcheck/" + "SelfCheckResult" + timeStr + ".html";
        FileUtils.saveFile(path, builder.toString());

        try {
            // Reads FileProvider's private static field sCache by reflection; its keys are then
            // passed to getUriForFile as authorities, so any provider the map holds can be used
            // for the report.
            Field sCacheField = FileProvider.class.getDeclaredField("sCache");
            sCacheField.setAccessible(true);

            Uri uri = null;
            Map<String, ?> map = (Map<String, ?>) sCacheField.get(null);
            Set<String> authSet = map.keySet();
            // Every key is tried. uri ends up holding the result of the last authority for which
            // getUriForFile returned without throwing, while the failures are logged and skipped.
            for (String auth : authSet) {
                try {
                    uri = FileProvider.getUriForFile(sContext, auth, new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty map, or no authority that accepts the path, leaves uri null: a toast is
            // shown and no chooser opens, but the report file has already been written.
            if (uri == null) {
                ToastUtil.toast(sContext, "请先配置FileProvider");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The MIME type comes from the content resolver for this URI, and the share intent is
            // typed with it.
            String mimeType = sContext.getContentResolver().getType(uri);
            intent.setType(mimeType);
            // The intent carries FLAG_GRANT_READ_URI_PERMISSION, so the chosen target app can read
            // the content URI without the file being public. sContext is the application context,
            // so the chooser starts in a new task.
            sContext.startActivity(Intent.createChooser(intent, "导出SDK接入自检报告").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one h2 section and one ordered list for a group, with one list item per row. Each
     * item is a details block whose summary shows the required or optional tag, the label and the
     * result, and whose body is a two-row table of api and tips.
     */
    private static void linkEvents(String title, List<EventItem> items, StringBuilder builder) {
        builder.append("<h2 style=\"text-align: center\">");
        builder.append(title);
        builder.append("</h2>");
        builder.append("<ol>");
        for (EventItem item : items) {
            builder.append("<li>");
            // Passing rows start collapsed and failing rows start open, so the tips of failing
            // checks can be read without clicking.
            builder.append(item.ready ? "<details>" : "<details open>");
            builder.append("<summary>");
            builder.append("<b>");
            // Colour rule, used again below: green when ready, black when the row is optional but
            // not ready, red when a required row is not ready.
            builder.append(item.ready ? "<a style=\"color: green\">"
                    : item.optional ? "<a style=\"color: black\">"
                    : "<a style=\"color: red\">");
            builder.append(item.optional ? "【选接】" : "【必接】");
            builder.append("</a>");
            builder.append(item.label);
            builder.append("：");
            builder.append(item.ready ? "<a style=\"color: green\">"
                    : item.optional ? "<a style=\"color: black\">"
                    : "<a style=\"color: red\">");
            builder.append(item.ready ? "通过" : "不通过");
            builder.append("</a>");
            builder.append("</b>");
            builder.append("</summary>");
            builder.append("<div>");
            builder.append("<table>");
            builder.append("<tr>");
            builder.append("<td style=\"font-weight: bold; vertical-align: top; white-space: nowrap\">");
            builder.append("接口：");
            builder.append("</td>");
            builder.append("<td style=\"word-break:break-all;\">");
            // api and tips go through handleEscapeCharacters, so manifest snippets such as
            // <meta-data .../> appear as text instead of being parsed as tags, and their newlines
            // become line breaks.
            builder.append(handleEscapeCharacters(item.api));
            builder.append("</td>");
            builder.append("</tr>");
            builder.append("<tr>");
            builder.append("<td style=\"font-weight: bold; vertical-align: top; white-space: nowrap\">");
            builder.append("提示：");
            builder.append("</td>");
            builder.append(item.ready ? "<td style=\"color: green; word-break:break-all;\">"
                    : item.optional ? "<td style=\"color: black; word-break:break-all;\">"
                    : "<td style=\"color: red; word-break:break-all;\">");
            builder.append(handleEscapeCharacters(item.tips));
            builder.append("</td>");
            builder.append("</tr>");
            builder.append("</table>");
            builder.append("</div>");
            builder.append("</details>");
            builder.append("<br />");
            builder.append("</li>");
        }
        builder.append("</ol>");
    }

    private static String handleEscapeCharacters(String str) {
        // & is replaced first so that the entities added by the later replacements are not escaped
        // a second time. For example, "<" becomes "&lt;", not "&amp;lt;".
        str = str.replaceAll("&", "&amp;");
        str = str.replaceAll("<", "&lt;");
        str = str.replaceAll(">", "&gt;");
        str = str.replaceAll("\"", "&quot;");
        str = str.replaceAll("'", "&#39;");
        // The double newline is replaced before the single one, so a blank line between tips turns
        // into one break. For example "a\n\nb" becomes "a<br />b", the same as "a\nb". The
        // patterns contain no regex metacharacters, so replaceAll matches them literally.
        str = str.replaceAll("\n\n", "<br />");
        str = str.replaceAll("\n", "<br />");
        return str;
    }

    private static FrameLayout sTipsDialog;

    /**
     * Shows a centred card with the row's tag and label, its api and its tips over a dimmed
     * full-screen scrim. It returns without doing anything while one overlay is already showing,
     * so taps on the list cannot stack several overlays.
     */
    private static void showTipsDialog(Activity activity, EventItem item) {
        if (sTipsDialog != null) {
            return;
        }
        sTipsDialog = new FrameLayout(activity);
        // Alpha 125 out of 255 makes the scrim roughly half dark; a tap anywhere on the scrim
        // closes the overlay.
        sTipsDialog.setBackgroundColor(Color.argb(125, 0, 0, 0));
        sTipsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipsDialog();
            }
        });
        sTipsDialog.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clearing the field on detach is how showTipsDialog and canExit learn the overlay
                // is gone, whether it was removed by hideTipsDialog or because the activity's
                // views were torn down.
                sTipsDialog = null;
            }
        });

        LinearLayout layout = new LinearLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = ViewUtils.dp2px(25);
        params.rightMargin = ViewUtils.dp2px(25);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(ViewUtils.dp2px(15), 0, ViewUtils.dp2px(15), ViewUtils.dp2px(15));
        layout.setFocusable(true);
        // The card is clickable, so it consumes taps itself; without this, a tap on the card would
        // fall through to the scrim listener and close the overlay.
        layout.setClickable(true);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(0, ViewUtils.dp2px(5));
        // A GradientDrawable with no colour that is 5dp tall works as invisible spacing between
        // the label, api and tips views.
        layout.setDividerDrawable(divider);
        sTipsDialog.addView(layout);

        TextView labelView = new TextView(activity);
        labelView.setText(item.optional ? "【选接】" + item.label : "【必接】" + item.label);
        labelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40)));
        labelView.setTextColor(Color.BLACK);
        labelView.setTextSize(15);
        labelView.setGravity(Gravity.CENTER);
        labelView.getPaint().setFakeBoldText(true);
        layout.addView(labelView);

        TipItemView apiView = new TipItemView(activity);
        apiView.setLabelColor(Color.BLACK);
        apiView.setLabelSize(13);
        apiView.setLabel("接口：");
        apiView.setContentColor(Color.BLACK);
        apiView.setContentSize(13);
        apiView.setContent(item.api);
        layout.addView(apiView);

        TipItemView tipView = new TipItemView(activity);
        tipView.setLabelColor(Color.BLACK);
        tipView.setLabelSize(13);
        tipView.setLabel("提示：");
        // Unlike the list and the report, this colour does not depend on optional: it is green
        // when ready and red otherwise.
        tipView.setContentColor(Color.parseColor(item.ready ? "#008000" : "#B22222"));
        tipView.setContentSize(13);
        tipView.setContent(item.tips);
        layout.addView(tipView);

        activity.addContentView(sTipsDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the overlay from its parent; the detach listener then resets sTipsDialog to null.
     */
    private static void hideTipsDialog() {
        ((ViewGroup) sTipsDialog.getParent()).removeView(sTipsDialog);
    }

    /**
     * Rebuilds the three row lists from live checks and from the CheckEvent flags. Rows are added
     * in display order, and the panel and the report both show exactly this order.
     */
    private static void ensureEventItems() {
        // On the first call each list is created; on later calls it is cleared, so rows never pile
        // up across openings.
        if (sCommonEventItems == null) {
            sCommonEventItems = new ArrayList<>();
        } else if (!sCommonEventItems.isEmpty()) {
            sCommonEventItems.clear();
        }
        if (sActivityEventItems == null) {
            sActivityEventItems = new ArrayList<>();
        } else if (!sActivityEventItems.isEmpty()) {
            sActivityEventItems.clear();
        }
        if (sGameEventItems == null) {
            sGameEventItems = new ArrayList<>();
        } else if (!sGameEventItems.isEmpty()) {
            sGameEventItems.clear();
        }

        // 常规
        String gameId = GameUSDK.getInstance().getAppId(),
                childGameId = GameUSDK.getInstance().getSQGameId();
        boolean validGameId = false;
        // Both IDs must be non-empty decimal integers, and the child ID must be the larger one.
        // For example "100" and "1001" pass, while "100" and "100" fail. Text that is not a number
        // throws in parseInt, which is caught and logged, leaving the row failed.
        if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(childGameId)) {
            try {
                int gameIdValue = Integer.parseInt(gameId);
                int childGameIdValue = Integer.parseInt(childGameId);
                if (childGameIdValue > gameIdValue) {
                    validGameId = true;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        sCommonEventItems.add(new EventItem("参数配置", false, validGameId,
                "<meta-data android:name=\"SDK.GAMEID\" android:value=\"\"/>\n\n" +
                        "<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>",
                "1. 在AndroidManifest.xml清单文件中添加参数。\n\n" +
                        "2. 【SDK.GAMEID】是研发使用的GAME_ID\n\n" +
                        "3. 【SQH5SDK.appid】是游戏APP_ID。"));

        String packageName = sContext.getPackageName();
        // Only the package-name prefix is checked, so any package starting with com.sqw passes.
        sCommonEventItems.add(
                new EventItem("包名", false, packageName.startsWith("com.sqw"),
                        "com.sqw.[游戏拼音首字母]",
                        "1. 包名规则：com.sqw.[游戏拼音首字母] ，例如：王城英雄：com.sqw.wcyx"));

        PackageManager pm = sContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // appInfo supplies both targetSdkVersion and sourceDir below. If the lookup throws,
            // the exception is logged and appInfo stays null, which fails the target SDK row.
            appInfo = pm.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Passes only for a target SDK of exactly 26; both higher and lower values fail.
        sCommonEventItems.add(new EventItem("目标SDK版本", false,
                appInfo != null && appInfo.targetSdkVersion == 26,
                "targetSdkVersion 26",
                "1. 在项目模块的build.gradle文件中，把targetSdkVersion的值设为26。"));

        // 从APK的lib/目录收集已打包的ABI
        Set<String> abiSet = new HashSet<>();
        // sourceDir is the path of the installed APK, which is opened as a zip so its native
        // library folders can be listed.
        String sourceDir = appInfo.sourceDir;
        try (ZipFile zipFile = new ZipFile(sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("lib/")) {
                    // The folder name is taken between "lib/" and the last slash. For example
                    // "lib/arm64-v8a/libgame.so" gives "arm64-v8a", and the set removes duplicates
                    // across the many files of one ABI.
                    abiSet.add(name.substring(4, name.lastIndexOf("/")));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Since && binds tighter than ||, this reads isEmpty() || (both ABIs present). An APK with
        // no native libraries therefore passes, and one that ships any native code must ship both
        // armeabi-v7a and arm64-v8a.
        sCommonEventItems.add(new EventItem("32位&64位架构", false,
                abiSet.isEmpty() || abiSet.contains("armeabi-v7a") && abiSet.contains("arm64-v8a"),
                "ndk {\n" +
                        "        abiFilters  \"armeabi-v7a\", \"arm64-v8a\"\n" +
                        "}",
                "1. 在项目模块的build.gradle文件中的android.defaultConfig{}中添加对32位&64位架构的支持。\n\n"));

        // 需要Support V4，且不能使用AppCompat V7
        boolean canLoadSupportV4 = false;
        try {
            // Support V4 must be present. If AppCompat V7 can also be loaded, the check below turns
            // the result back to false, so only "V4 without V7" passes.
            Class.forName("android.support.v4.app.ActivityCompat");
            canLoadSupportV4 = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (canLoadSupportV4) {
            try {
                Class.forName("android.support.v7.app.AppCompatActivity");
                canLoadSupportV4 = false;
            } catch (ClassNotFoundException e) {
                // Reaching this catch is the passing path: V7 is missing, so the flag stays true
                // and the exception is only logged.
                e.printStackTrace();
            }
        }
        sCommonEventItems.add(new EventItem("Support SDK", false,
                canLoadSupportV4,
                "implementation 'com.android.support:support-v4:28.0.0'",
                "1. 在项目模块的build.gradle文件中，添加Support V4依赖。\n\n" +
                        "2. 不要使用AndroidX SDK。\n\n" +
                        "3. 不要使用AppCompat V7 SDK('com.android.support:appcompat-v7:x.x.x')。"));

        // Resolves the activity behind the package's launch intent, which is the one the home
        // screen starts, and passes only if its manifest launch mode is singleTop.
        ActivityInfo aInfo = pm.getLaunchIntentForPackage(sContext.getPackageName()).resolveActivityInfo(pm, 0);
        sCommonEventItems.add(new EventItem("launchMode", false,
                aInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP,
                "android:launchMode=\"singleTop\"",
                "1. 在AndroidManifest.xml清单文件中，把游戏的启动Actviity(如果有)或主Activity的启动模式改为singleTop。"));

        // 仅适用于Unity
        try {
            // If this class cannot be loaded, the catch below is reached before the add, so this
            // row exists only in builds that contain the class. Other builds show no row at all
            // rather than a failing one.
            Class.forName("com.unity3d.player.UnityPlayer");

            // Bundle.getBoolean returns false for a missing key, so a manifest without this
            // meta-data fails the row.
            Bundle metaData = pm.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            sCommonEventItems.add(new EventItem("禁用Unity权限申请", false,
                    metaData.getBoolean("unityplayer.SkipPermissionsDialog"),
                    "<meta-data android:name=\"unityplayer.SkipPermissionsDialog\" android:value=\"true\"/>\n\n" +
                            "<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>",
                    "1. 在AndroidManifest.xml清单文件中添加参数。"));
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        // Reads the application flag, which handleEvent sets when the application event is
        // forwarded.
        sCommonEventItems.add(new EventItem("继承GameUSDKApplication", false,
                sEvent.APPLICATION_EVENT.isExtendsGameUSDKApplication,
                "com.game.usdk.GameUSDKApplication",
                "方法一：在AndroidManifest.xml清单文件的<application>节点中指定android:name=\"com.game.usdk.GameUSDKApplication\"。\n\n" +
                        "方法二：游戏自定义Application，必须继承GameUSDKApplication。"));

        // Activity - 必接
        sActivityEventItems.add(new EventItem("Activity事件：onCreate", false,
                sEvent.ACTIVITY_EVENT.hasOnCreate,
                "GameUSDK.getInstance().onCreate(activity, savedInstanceState);",
                "1. 必须在游戏主Activity中调用。"));
        // Each activity row passes as soon as the matching ACTIVITY_EVENT flag has been set once.
        // The rows that point to the lifecycle-test button rely on the home-screen round trip to
        // fire their callbacks.
        sActivityEventItems.add(new EventItem("Activity事件：onRestart", false,
                sEvent.ACTIVITY_EVENT.hasOnRestart,
                "GameUSDK.getInstance().onRestart();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。"));
        sActivityEventItems.add(new EventItem("Activity事件：onStart", false,
                sEvent.ACTIVITY_EVENT.hasOnStart,
                "GameUSDK.getInstance().onStart();",
                "1. 必须在游戏主Activity中调用。"));
        sActivityEventItems.add(new EventItem("Activity事件：onResume", false,
                sEvent.ACTIVITY_EVENT.hasOnResume,
                "GameUSDK.getInstance().onResume();",
                "1. 必须在游戏主Activity中调用。"));
        sActivityEventItems.add(new EventItem("Activity事件：onPause", false,
                sEvent.ACTIVITY_EVENT.hasOnPause,
                "GameUSDK.getInstance().onPause();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。"));
        sActivityEventItems.add(new EventItem("Activity事件：onStop", false,
                sEvent.ACTIVITY_EVENT.hasOnStop,
                "GameUSDK.getInstance().onStop();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。"));
        sActivityEventItems.add(new EventItem("Activity事件：onDestroy", false,
                sEvent.ACTIVITY_EVENT.hasOnDestroy,
                "GameUSDK.getInstance().onDestroy();",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"));
        sActivityEventItems.add(new EventItem("Activity事件：onActivityResult", false,
                sEvent.ACTIVITY_EVENT.hasOnActivityResult,
                "GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"));
        sActivityEventItems.add(new EventItem("Activity事件：onNewIntent", false,
                sEvent.ACTIVITY_EVENT.hasOnNewIntent,
                "GameUSDK.getInstance().onNewIntent(intent);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"));
        sActivityEventItems.add(new EventItem("Activity事件：onConfigurationChanged", false,
                sEvent.ACTIVITY_EVENT.hasOnConfigurationChanged,
                "GameUSDK.getInstance().onConfigurationChanged(newConfig);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 游戏已接入即可，自检结果显示红色可忽略。"));
        sActivityEventItems.add(new EventItem("Activity事件：onRequestPermissionsResult", false,
                sEvent.ACTIVITY_EVENT.hasOnRequestPermissionsResult,
                "GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);",
                "1. 必须在游戏主Activity中调用。\n\n" +
                        "2. 测试此项，需清空游戏数据(部分手机可能需要卸载重装)。"));

        // 游戏事件 - 基础/必接
        sGameEventItems.add(new EventItem("游戏事件：初始化", false,
                sEvent.GAME_EVENT.hasInit,
                "GameUSDK.getInstance().init(activity, GameUInitListener);",
                "1. 在游戏主Activity的onCreate()方法中调用。"));
        // Game rows mirror the gated flags in handleEvent; for example this row can only pass
        // after an init event has been received before a login event.
        sGameEventItems.add(new EventItem("游戏事件：登录", false,
                sEvent.GAME_EVENT.hasLogin,
                "GameUSDK.getInstance().login(activity, GameULoginListener);",
                "1. 需要先调用init()进行初始化。\n\n" +
                        "2. 需要在主线程调用。"));
        sGameEventItems.add(new EventItem("游戏事件：获取客户端ID", false,
                sEvent.GAME_EVENT.hasGetClientId,
                "GameUSDK.getInstance().getClientId();",
                "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n" +
                        "2. 传给服务端进行登录校验。"));
        sGameEventItems.add(new EventItem("游戏事件：获取平台ID(渠道PID)", false,
                sEvent.GAME_EVENT.hasGetPlatformId,
                "GameUSDK.getInstance().getPlatformId();",
                "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n" +
                        "2. 传给服务端，服务端根据平台ID+子游戏ID进行配服。"));
        sGameEventItems.add(new EventItem("游戏事件：获取子游戏ID", false,
                sEvent.GAME_EVENT.hasGetChildGameId,
                "GameUSDK.getInstance().getChildGameId();",
                "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n" +
                        "2. 传给服务端，服务端根据平台ID+子游戏ID进行配服。"));
        // The four reportData rows share one api text, but each is passed by a different event
        // code in handleEvent. Each also needs particular keys in the event extras, listed in its
        // tips.
        sGameEventItems.add(new EventItem("游戏事件：选择服务器", false,
                sEvent.GAME_EVENT.hasChooseServer,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家进入服务器时调用。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称。"));
        sGameEventItems.add(new EventItem("游戏事件：创建角色", false,
                sEvent.GAME_EVENT.hasCreateRole,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家创建角色时调用(玩家还没有角色)。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n" +
                        "4. 参数【服务器ID、角色ID】建议使用纯数字。"));
        sGameEventItems.add(new EventItem("游戏事件：进入游戏", false,
                sEvent.GAME_EVENT.hasEnterGame,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家角色进入游戏时调用。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n" +
                        "4. 参数【服务器ID、角色ID】建议使用纯数字。"));
        sGameEventItems.add(new EventItem("游戏事件：角色升级", false,
                sEvent.GAME_EVENT.hasRoleUpdate,
                "GameUSDK.getInstance().reportData(GameUGameData);",
                "1. 玩家角色升级时调用。\n\n" +
                        "2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n" +
                        "3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n" +
                        "4. 参数【服务器ID、角色ID】建议使用纯数字。"));
        // Pass requires a pay event received after enter-game has passed; handleEvent does not
        // look at the order fields named in the tips.
        sGameEventItems.add(new EventItem("游戏事件：充值", false,
                sEvent.GAME_EVENT.hasPay,
                "GameUSDK.getInstance().pay(GameUOrder);",
                "1. 需要登录并进入游戏才能调用。\n\n" +
                        "2. 需要在主线程调用。\n\n" +
                        "3. 必填参数：CP订单ID、商品ID、商品名称、金额(总价格)、比例(1人民币兑换多少元宝)、充值元宝数(本次充值)、服务器ID、服务器名称、角色ID、角色名称、角色等级、下单时间、签名(由服务器生成)。\n\n" +
                        "4. 为了安全，请不要在客户端进行签名和校验！！！"));
        sGameEventItems.add(new EventItem("游戏事件：注销登录", false,
                sEvent.GAME_EVENT.hasLogout,
                "GameUSDK.getInstance().logout(activity, GameULogoutListener);",
                "1. 用于游戏内主动注销登录。\n\n" +
                        "2. 必须在登录之后。\n\n" +
                        "3. 游戏需在GameULogoutListener.logoutSuccess()回调中返回到游戏登录界面，并主动调用登录接口。"));
        // Set by its event without any prerequisite, unlike the login-based rows above it.
        sGameEventItems.add(new EventItem("游戏事件：退出游戏", false,
                sEvent.GAME_EVENT.hasExit,
                "GameUSDK.getInstance().exit(activity, GameUExitListener);",
                "1. 在游戏主Activity的onBackPressed()方法中调用。\n\n" +
                        "2. 需要删除代码：supper.onBackPressed()。"));

        // 悬浮窗事件
        sGameEventItems.add(new EventItem("悬浮窗事件：切换账号", false,
                sEvent.GAME_EVENT.hasCallbackSwitchAccountListener,
                "GameUSDK.getInstance().setSwitchAccountListener(GameUSwitchAccountListener);",
                "1. 在init()初始化接口前面调用。\n\n" +
                        "2. 游戏需在GameUSwitchAccountListener.logoutSuccess()回调中返回到游戏登录界面，并主动调用登录接口。"));
    }

    /**
     * Registered in init only when sEnabled is true; it forwards every event to handleEvent on
     * whatever thread EventManager uses to deliver it.
     */
    private static final EventManager.EventHandler sEventHandler = new EventManager.EventHandler() {
        @Override
        public void onEvent(EventManager.Event event) {
            handleEvent(event);
        }
    };

    /**
     * Maps each event flag to one CheckEvent field and ignores flags that are not listed. Game
     * steps form a chain: login needs init; the three ID getters and logout need login; choose
     * server needs login; create role and enter game need choose server; role update and pay need
     * enter game. An event that arrives before its prerequisite is dropped, not remembered, so it
     * has to happen again later to count.
     */
    private static void handleEvent(EventManager.Event event) {
        switch (event.getFlag()) {
            // 初始化
            case 6010:
                sEvent.GAME_EVENT.hasInit = true;
                break;

            // 登录
            case 6020:
                // A login reported before init leaves hasLogin false, and only a later login event
                // after init sets it.
                if (sEvent.GAME_EVENT.hasInit) {
                    sEvent.GAME_EVENT.hasLogin = true;
                }
                break;

            // 获取客户端ID
            case 6134:
                // This case and the two that follow set their flags only after a login has
                // counted.
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetClientId = true;
                }
                break;

            // 获取平台ID
            case 6133:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetPlatformId = true;
                }
                break;

            // 获取子游戏ID
            case 6132:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetChildGameId = true;
                }
                break;

            // 选择服务器
            case 6101:
                if (sEvent.GAME_EVENT.hasLogin) {
                    HashMap<String, String> map = event.getExtra();
                    // Extras that are null, or that lack either zoneId or zoneName, or hold an
                    // empty string for one of them, leave the step unpassed.
                    if (map != null &&
                            !TextUtils.isEmpty(map.get("zoneId")) &&
                            !TextUtils.isEmpty(map.get("zoneName"))) {
                        sEvent.GAME_EVENT.hasChooseServer = true;
                    }
                }
                break;

            // 创建角色
            case 6102:
                if (sEvent.GAME_EVENT.hasChooseServer) {
                    HashMap<String, String> map = event.getExtra();
                    // Create role and enter game need the same six non-empty keys. The key
                    // RoleCreateTime is spelt with a capital R, and a lowercase spelling would not
                    // match.
                    if (map != null &&
                            !TextUtils.isEmpty(map.get("zoneId")) &&
                            !TextUtils.isEmpty(map.get("zoneName")) &&
                            !TextUtils.isEmpty(map.get("roleId")) &&
                            !TextUtils.isEmpty(map.get("roleName")) &&
                            !TextUtils.isEmpty(map.get("RoleCreateTime")) &&
                            !TextUtils.isEmpty(map.get("roleLevel"))) {
                        sEvent.GAME_EVENT.hasCreateRole = true;
                    }
                }
                break;

            // 进入游戏
            case 6103:
                if (sEvent.GAME_EVENT.hasChooseServer) {
                    HashMap<String, String> map = event.getExtra();
                    if (map != null &&
                            !TextUtils.isEmpty(map.get("zoneId")) &&
                            !TextUtils.isEmpty(map.get("zoneName")) &&
                            !TextUtils.isEmpty(map.get("roleId")) &&
                            !TextUtils.isEmpty(map.get("roleName")) &&
                            !TextUtils.isEmpty(map.get("RoleCreateTime")) &&
                            !TextUtils.isEmpty(map.get("roleLevel"))) {
                        sEvent.GAME_EVENT.hasEnterGame = true;
                    }
                }
                break;

            // 角色升级
            case 6104:
                // Role update is gated on enter game rather than on create role, so a player who
                // already has a role can pass it without creating one.
                if (sEvent.GAME_EVENT.hasEnterGame) {
                    HashMap<String, String> map = event.getExtra();
                    if (map != null &&
                            !TextUtils.isEmpty(map.get("zoneId")) &&
                            !TextUtils.isEmpty(map.get("zoneName")) &&
                            !TextUtils.isEmpty(map.get("roleId")) &&
                            !TextUtils.isEmpty(map.get("roleName")) &&
                            !TextUtils.isEmpty(map.get("RoleCreateTime")) &&
                            !TextUtils.isEmpty(map.get("roleLevel"))) {
                        sEvent.GAME_EVENT.hasRoleUpdate = true;
                    }
                }
                break;

            // 充值
            case 6040:
                // Pay checks only the enter-game flag; the extras are not read.
                if (sEvent.GAME_EVENT.hasEnterGame) {
                    sEvent.GAME_EVENT.hasPay = true;
                }
                break;

            // 注销登录
            case 6060:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasLogout = true;
                }
                break;

            // 退出游戏
            case 6050:
                // Exit and the switch-account listener have no prerequisite, so they pass whenever
                // their events arrive.
                sEvent.GAME_EVENT.hasExit = true;
                break;

            // 注册切换账号监听
            case 6131:
                sEvent.GAME_EVENT.hasCallbackSwitchAccountListener = true;
                break;

            case 2001:
                // Each activity code sets its own flag without conditions, and neither their order
                // nor their count is checked.
                sEvent.ACTIVITY_EVENT.hasOnCreate = true;
                break;

            case 2002:
                sEvent.ACTIVITY_EVENT.hasOnRestart = true;
                break;

            case 2003:
                sEvent.ACTIVITY_EVENT.hasOnStart = true;
                break;

            case 2004:
                sEvent.ACTIVITY_EVENT.hasOnResume = true;
                break;

            case 2005:
                sEvent.ACTIVITY_EVENT.hasOnPause = true;
                break;

            case 2006:
                sEvent.ACTIVITY_EVENT.hasOnStop = true;
                break;

            case 2007:
                sEvent.ACTIVITY_EVENT.hasOnDestroy = true;
                break;

            case 2008:
                sEvent.ACTIVITY_EVENT.hasOnActivityResult = true;
                break;

            case 2009:
                sEvent.ACTIVITY_EVENT.hasOnNewIntent = true;
                break;

            case 2010:
                sEvent.ACTIVITY_EVENT.hasOnRequestPermissionsResult = true;
                break;

            case 2011:
                sEvent.ACTIVITY_EVENT.hasOnConfigurationChanged = true;
                break;

            // Application
            case 1001:
                // Set without conditions once the application event arrives.
                sEvent.APPLICATION_EVENT.isExtendsGameUSDKApplication = true;
                break;
        }
    }

    /**
     * Groups the flags into three objects created once with the single static instance. The final
     * fields mean the groups are never replaced, and every flag starts false.
     */
    private static final class CheckEvent {
        public final ApplicationEvent APPLICATION_EVENT;
        public final ActivityEvent ACTIVITY_EVENT;
        public final GameEvent GAME_EVENT;

        public CheckEvent() {
            APPLICATION_EVENT = new ApplicationEvent();
            ACTIVITY_EVENT = new ActivityEvent();
            GAME_EVENT = new GameEvent();
        }
    }

    private static final class ApplicationEvent {
        private boolean isExtendsGameUSDKApplication;
    }

    /**
     * One flag per forwarded activity callback; ensureEventItems reads them in its own order, not
     * in declaration order.
     */
    private static final class ActivityEvent {
        private boolean hasOnCreate;
        private boolean hasOnRestart;
        private boolean hasOnStart;
        private boolean hasOnResume;
        private boolean hasOnPause;
        private boolean hasOnStop;
        private boolean hasOnDestroy;
        private boolean hasOnActivityResult;
        private boolean hasOnNewIntent;
        private boolean hasOnRequestPermissionsResult;
        private boolean hasOnConfigurationChanged;
    }

    /**
     * Game-step flags; their meaning and prerequisites are set by handleEvent.
     */
    private static final class GameEvent {
        private boolean hasInit;
        private boolean hasLogin;
        private boolean hasPay;
        private boolean hasLogout;
        private boolean hasExit;
        private boolean hasChooseServer;
        private boolean hasCreateRole;
        private boolean hasEnterGame;
        private boolean hasRoleUpdate;
        private boolean hasGetPlatformId;
        private boolean hasGetChildGameId;
        private boolean hasGetClientId;
        private boolean hasCallbackSwitchAccountListener;
    }

    /**
     * A list row of one of two kinds. A title row carries only a label. An event row adds
     * optional, ready, api and tips, which drive the text and colours in the panel, the tips
     * overlay and the report.
     */
    private static class EventItem {

        /**
         * Title rows are made only through this factory, because the one-argument constructor is
         * private.
         */
        public static EventItem obtainEventTitleItem(String label) {
            return new EventItem(label);
        }

        /**
         * These values also serve as adapter view-type indices, so they must stay within 0 to
         * getViewTypeCount() - 1, and adding a new type means raising that count.
         */
        static final int TYPE_TITLE = 0x00;
        static final int TYPE_EVENT = 0x01;

        int type;
        boolean optional;
        boolean ready;
        boolean order;
        String label;
        String api;
        String tips;
        String warning;

        private EventItem(String label) {
            this.type = TYPE_TITLE;
            this.label = label;
        }

        public EventItem(String label, boolean optional, boolean ready,
                         String api) {
            this.type = TYPE_EVENT;
            this.label = label;
            this.optional = optional;
            this.ready = ready;
            this.api = api;
        }

        public EventItem(String label, boolean optional, boolean ready,
                         String api, String tips) {
            this.type = TYPE_EVENT;
            this.label = label;
            this.optional = optional;
            this.ready = ready;
            this.api = api;
            this.tips = tips;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

    }

    /**
     * Adapter over the local display list built by showSelfCheckResultDialog. It never copies or
     * changes the list.
     */
    private static class EventAdapter extends BaseAdapter {

        private final List<EventItem> items;

        public EventAdapter(List<EventItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public EventItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle title rows and event rows separately, so a
            // convertView handed to getView always has the same kind of holder as the row being
            // bound.
            return 0x02;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View itemView;

            EventItem item = getItem(position);
            // A new row view is built by type and its holder kept in the tag; recycled views get
            // their holder back from that tag. Because of the two view types, the casts in the
            // bind step below match the holder kind.
            if (convertView == null) {
                switch (item.type) {
                    case EventItem.TYPE_TITLE:
                        viewHolder = new TitleViewHolder(parent);
                        break;
                    case EventItem.TYPE_EVENT:
                        viewHolder = new EventViewHolder(parent);
                        break;
                    default:
                        viewHolder = null;
                }
                itemView = viewHolder.getItemView();
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ViewHolder) itemView.getTag();
            }

            switch (item.type) {
                case EventItem.TYPE_TITLE:
                    showTitle(item, (TitleViewHolder) viewHolder);
                    break;
                case EventItem.TYPE_EVENT:
                    showEvent(item, (EventViewHolder) viewHolder);
                    break;
            }
            return itemView;
        }

        private void showTitle(EventItem item, TitleViewHolder viewHolder) {
            viewHolder.labelView.setText(item.label);
        }

        /**
         * Builds a spanned label: a 4-character tag, the label, a colon, then the result. For a
         * required ready row labelled 包名 the text is 【必接】包名：通过 with 9 characters, and green spans
         * cover 0–4 and 7–9. A required failing row has a 3-character result, so its red span
         * starts at length - 3.
         */
        private void showEvent(EventItem item, EventViewHolder viewHolder) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!item.optional) {
                builder.append("【必接】")
                        .append(item.label)
                        .append("：");
                if (item.ready) {
                    builder.append("通过");
                    // The first span always covers 0–4, which is exactly the 4-character required
                    // or optional tag.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), builder.length() - 2, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.append("不通过");
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#B22222")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#B22222")), builder.length() - 3, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else {
                builder.append("【选接】")
                        .append(item.label)
                        .append("：");
                if (item.ready) {
                    builder.append("已接入");
                    // For optional rows only the tag turns green when ready; the result text keeps
                    // the default colour.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // An optional row that is not ready gets no span, so it is shown entirely in
                    // black.
                    builder.append("未接入");
                }
            }
            // The colour is reset on every bind because recycled views keep the state of the row
            // they showed before.
            viewHolder.labelView.setTextColor(Color.BLACK);
            viewHolder.labelView.setText(builder);
        }

    }

    /**
     * Gives getView the root view to return and to store the holder on, whatever the kind of
     * holder.
     */
    private interface ViewHolder {
        View getItemView();
    }

    private static class TitleViewHolder implements ViewHolder {

        private final TextView labelView;

        /**
         * A title row is just a bold, centred 50dp TextView, which is itself the root view.
         */
        public TitleViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            labelView = new TextView(context);
            labelView.setTextSize(17);
            labelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(50)));
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextColor(Color.BLACK);
            labelView.getPaint().setFakeBoldText(true);
        }

        @Override
        public View getItemView() {
            return labelView;
        }
    }

    private static class EventViewHolder implements ViewHolder {

        private final LinearLayout itemView;
        private final TextView labelView;

        /**
         * An event row wraps its TextView in a padded vertical LinearLayout, so the padding stays
         * outside the coloured text.
         */
        public EventViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            itemView = new LinearLayout(context);
            itemView.setPadding(ViewUtils.dp2px(15), ViewUtils.dp2px(7),
                    ViewUtils.dp2px(15), ViewUtils.dp2px(7));
            itemView.setOrientation(LinearLayout.VERTICAL);
            labelView = new TextView(context);
            labelView.setTextSize(15);
            itemView.addView(labelView);
        }

        @Override
        public View getItemView() {
            return itemView;
        }

    }

    /**
     * Label-and-content pair used in the tips overlay. LinearLayout is horizontal by default, so
     * the content sits to the right of its label and wraps in the width that is left.
     */
    public static class TipItemView extends LinearLayout {

        private TextView labelView;
        private TextView contentView;

        public TipItemView(Context context) {
            super(context);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        /**
         * Every constructor calls this, so both text views exist, label first and content second,
         * before any setter is used.
         */
        private void init() {
            labelView = new TextView(getContext());
            addView(labelView);
            contentView = new TextView(getContext());
            addView(contentView);
        }

        public void setLabel(String str) {
            this.labelView.setText(str);
        }

        public void setLabelColor(int color) {
            this.labelView.setTextColor(color);
        }

        public void setLabelSize(float size) {
            this.labelView.setTextSize(size);
        }

        public void setContent(String str) {
            this.contentView.setText(str);
        }

        public void setContentColor(int color) {
            this.contentView.setTextColor(color);
        }

        public void setContentSize(float size) {
            this.contentView.setTextSize(size);
        }

    }

}
