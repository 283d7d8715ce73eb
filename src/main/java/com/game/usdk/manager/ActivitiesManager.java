/*
 * Enum singleton that fetches platform activities, shows the listed pop-up pages one after another
 * and manages a floating activity icon. requestActivities stores the game data and a weak context,
 * posts device parameters plus zone and role fields, and on success parseActivityResponse refills
 * the queue and URL set, opens the first entry and shows or removes the float view. Each entry
 * passes a per-day show limit kept through DBUtil and is opened after its delay on a main-looper
 * Handler. As an Observer, update() opens the next queued entry, and onDestroy cancels pending
 * opens and clears all state.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.model.GameUActivitiesParams;
import com.game.usdk.model.GameUActivitiesResponse;
import com.game.usdk.model.GameUActivityFloatInfo;
import com.game.usdk.model.GameUActivityInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.weidget.floatview.ActivityFloatView;
import com.game.usdk.weidget.webview.WebViewUtils;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * desc   : 活动相关管理类
 */
public enum ActivitiesManager implements Observer {

    INSTANCE;

    /**
     * Values written as the from_type query parameter; isActivityUrl uses the float value to
     * exclude pages opened from the icon.
     */
    public static final int TYPE_ACTIVITY_LIST  = 0;
    public static final int TYPE_ACTIVITY_FLOAT = 1;

    public static final String KEY_FLOAT_CLICK  = "float_icon_open";
    public static final String KEY_FLOAT_CLOSE  = "float_icon_close";

    /**
     * Weak so the process-long singleton does not keep an Activity alive; read only by update() to
     * open the next entry.
     */
    private WeakReference<Context> contextRef;
    /**
     * Game data from the last requestActivities call; while null, page URLs are opened without
     * zone and role parameters.
     */
    private GameUGameData          gameUGameData;

    /**
     * Pending list entries in server order; each open polls the head, removing it whether or not
     * it is shown.
     */
    private ArrayBlockingQueue<GameUActivityInfo> activityQueue;
    /**
     * page_url values of the current list, used as prefixes by isActivityUrl.
     */
    private HashSet<String> activityUrlSet;
    private ActivityFloatView floatView;
    /**
     * Created on the first non-empty list; openActivityUrl does nothing while it is null.
     */
    private Handler           activityHandler;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public void updateWindow(WindowManager.LayoutParams windowParams) {
        // Moves an existing float view to the window position; no-op without one.
        if (null != floatView ) {
            floatView.update(windowParams.x, windowParams.y, -1, -1);
        }
    }

    /**
     * A showing view is destroyed first; an existing view that is not showing is reused with the
     * new config.
     */
    public synchronized void showFloatView(Context context, GameUActivityFloatInfo activityFloatInfo) {

        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        if (floatView != null && floatView.isShowing()){
            destroyFloatView();
        }

        // Checked after the old view is gone, so an empty config leaves no icon on screen.
        if (activityFloatInfo == null || TextUtils.isEmpty(activityFloatInfo.iconUrl) || TextUtils.isEmpty(activityFloatInfo.pageUrl)){
            return;
        }

        // The context must be an Activity because of the casts here.
        if (!CommonUtils.isValidActivity((Activity) context)) {
            return;
        }
        try {
            if (floatView == null) {
                floatView = new ActivityFloatView(context,activityFloatInfo);
            }
            floatView.setFloatIconConfig(activityFloatInfo);
            LoggerU.d("FloatViewManager showFloatView："+floatView);
            floatView.startFloatView((Activity) context);
        } catch (Exception e) {
            LoggerU.e("悬浮窗显示异常！");
            e.printStackTrace();
        }
    }

    public synchronized void destroyFloatView(){
        LoggerU.d("FloatViewManager destroyFloatView："+floatView);
        if (floatView != null) {
            try {
                floatView.hideView();
                floatView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求活动信息
     *
     * @param context
     * @param gameUGameData
     */
    public void requestActivities(final Context context, GameUGameData gameUGameData) {
        // A null context returns before the game data or context are stored.
        if (context == null) {
            return;
        }

        this.gameUGameData = gameUGameData;
        this.contextRef = new WeakReference<>(context);
        // The parameter object goes through JSON into a String map so each of its fields becomes a
        // POST parameter; the zone and role keys below overwrite any of the same name.
        String jsonStr = JSON.toJSONString(new GameUActivitiesParams(context));

        //转hashMap
        HashMap<String, String> paramsMap = JSONObject.parseObject(jsonStr, new TypeReference<HashMap<String, String>>() {
        });

        //补充游戏数据
        if (gameUGameData != null) {
            paramsMap.put("sid", gameUGameData.getZoneId());
            paramsMap.put("sname", gameUGameData.getZoneName());
            paramsMap.put("role_id", gameUGameData.getRoleId());
            paramsMap.put("role_name", gameUGameData.getRoleName());
        }

        new SDKNetworkApi(context,false).postRequest(UrlConfig.URL_ACTIVITIES_PUSH, paramsMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("activity request success: " + msg);
                parseActivityResponse(context, data);
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.e("activity request onError: code:" + code + ",msg:" + msg);
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e("activity request onNetError: msg:" + msg);
            }
        });
    }

    private void parseActivityResponse(Context context, String responseData) {
        LoggerU.i("data:" + responseData);

        // A null parse result changes nothing, leaving the queue and float view as they were.
        GameUActivitiesResponse activitiesResponse = JSON.parseObject(responseData, GameUActivitiesResponse.class);
        if (activitiesResponse == null) {
            return;
        }

        // A missing or empty list leaves the previous queue untouched; the float config below is
        // handled either way.
        if (activitiesResponse.getActiveListConfig() != null && activitiesResponse.getActiveListConfig().size() > 0) {
            //处理活动列表
            if (activityHandler == null) {
                activityHandler = new Handler(Looper.getMainLooper());
            }

            int activityListSize = activitiesResponse.getActiveListConfig().size();
            LoggerU.i("getActiveListConfig size():" + activityListSize);

            // Example: a queue of capacity 3 has size plus remaining capacity of 3, so a list of 5
            // gets a new queue of capacity 5, while a list of 2 reuses it.
            if (activityQueue == null || activityQueue.size() + activityQueue.remainingCapacity() < activityListSize) {
                // The queue is made anew when a list is longer than its capacity, so the loop's
                // put() always finds room (no other thread drains it).
                activityQueue = new ArrayBlockingQueue<>(activityListSize);
            }
            if (activityUrlSet == null) {
                activityUrlSet = new HashSet<>();
            }

            //清空上次的活动
            activityQueue.clear();
            activityUrlSet.clear();
            for (int i = 0; i < activityListSize; i++) {
                try {
                    // Each item is put and recorded separately, so an exception skips only that
                    // item.
                    activityQueue.put(activitiesResponse.getActiveListConfig().get(i));
                    activityUrlSet.add(activitiesResponse.getActiveListConfig().get(i).page_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LoggerU.i("activityQueue size():" + activityQueue.size());

            //取第一个显示
            openActivityUrl(context, activityQueue.poll());
        }

        // With no float config the current icon is removed.
        if (activitiesResponse.getFloatIconConfig() != null) {
            //涉及角色服务器信息
            GameUActivityFloatInfo activityFloatInfo = activitiesResponse.getFloatIconConfig();
            // The float page URL carries from_type=1, which isActivityUrl later uses to exclude
            // it.
            activityFloatInfo.pageUrl = wrapUrlWithZoneAndRoleInfo(activityFloatInfo.pageUrl,TYPE_ACTIVITY_FLOAT);
            //显示浮窗
            showFloatView(context, activityFloatInfo);
        }else{
            destroyFloatView();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        LoggerU.i("收到关闭通知，msg：" + data + ",activityQueueSize:" + (activityQueue == null ? 0 : activityQueue.size()));
        //收到关闭的通知，取下一个显示
        if (activityQueue != null && !activityQueue.isEmpty()) {
            GameUActivityInfo activityInfo = activityQueue.poll();
            // The entry is already polled, so it is dropped if the context has been collected.
            if (contextRef != null && contextRef.get() != null && activityInfo != null) {
                //去除首次延时
                activityInfo.delay_show_seconds = 0;
                openActivityUrl(contextRef.get(), activityInfo);
            }
        }
    }

    private void openActivityUrl(final Context context, final GameUActivityInfo activityInfo) {
        if (activityInfo == null || context == null || activityHandler == null) {
            return;
        }

        int dailyTimes = activityInfo.daily_show_times;
        // A negative delay is clamped to 0 before scheduling.
        if (activityInfo.delay_show_seconds < 0) {
            activityInfo.delay_show_seconds = 0;
        }

        // Over-limit entries are skipped by recursively polling the next until one passes or the
        // queue empties. Example: A with daily_show_times 0, then B: A is rejected, B is
        // scheduled.
        if (isDailyMaxTimes(context, dailyTimes, activityInfo.activity_id)) {
            //超限则取下一个
            if (activityQueue != null && !activityQueue.isEmpty()) {
                openActivityUrl(context, activityQueue.poll());
            }
            return;
        }

        //延迟
        activityHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerU.i("收到关闭通知，打开链接，活动id：" + activityInfo.activity_id);
                realOpenActivityUrl(context, activityInfo.activity_id, activityInfo.page_url, TYPE_ACTIVITY_LIST);
            }
        }, activityInfo.delay_show_seconds * 1000);


    }

    /**
     * Empty URLs are ignored; only the float type reports a click event after opening.
     */
    public void realOpenActivityUrl(Context context, String activityId, String pageUrl, int fromType) {
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }

        WebViewUtils.startWebView(context, wrapUrlWithZoneAndRoleInfo(pageUrl, fromType), "活动", null);

        if (TYPE_ACTIVITY_FLOAT == fromType) {
            DataReportManager.getInstance().reportActivityFloatClickEvent(context, KEY_FLOAT_CLICK, activityId);
        }
    }

    /**
     * 检测是否达到最大显示次数
     *
     * @param maxTimes max times
     */
    private boolean isDailyMaxTimes(Context context, int maxTimes, String activityId) {
        // A limit below 1 means the entry is never shown.
        if (maxTimes < 1) {
            return true;
        }

        // The key holds activity id, date, user name and server id, so counts restart each day and
        // per account and server.
        String timesKey = getDayKey(activityId);
        int currentTimes = DBUtil.getInteger(context, "db_usdk_game", timesKey);
        LoggerU.d("==> timesKey:" + timesKey + ",当前times:" + currentTimes + ",最大次数：" + maxTimes);

        // Example with limit 2: stored 0 becomes 1 and returns false, 1 becomes 2 and returns
        // false, 2 returns true.
        if (currentTimes >= maxTimes) {
            LoggerU.w("活动页当日显示次数超限，不再显示：" + activityId);
            return true;
        } else {
            // The show is counted here at check time, before the delayed open runs.
            currentTimes++;
            DBUtil.setInteger(context, "db_usdk_game", timesKey, currentTimes);
        }
        return false;
    }

    /**
     * 当日显示次数的key：活动id_日期(yyyyMMdd)_用户名_服务器id
     *
     * @return string
     */
    public String getDayKey(String activityId) {
        // The date uses SimpleDateFormat's default time zone, that of the device.
        return activityId + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + GameUSDK.getInstance().getGameUser().getUname() + "_" + DataReportManager.getInstance().getServerId();
    }


    private String wrapUrlWithZoneAndRoleInfo(String pageUrl,int fromType) {
        if (gameUGameData == null) {
            return pageUrl;
        }
        // appendQueryParameter encodes each value and adds it after any existing query, so p?a=1
        // becomes p?a=1&sid=...&from_type=0; nothing already present is replaced.
        Uri pageUri = Uri.parse(pageUrl);
        Uri.Builder builder = pageUri.buildUpon();
        builder.appendQueryParameter("sid",gameUGameData.getZoneId());        //服务器id
        builder.appendQueryParameter("sname",gameUGameData.getZoneName());    //服务器名
        builder.appendQueryParameter("role_id",gameUGameData.getRoleId());
        builder.appendQueryParameter("role_name",gameUGameData.getRoleName());
        builder.appendQueryParameter("from_type",""+fromType);   //用于识别是哪来的活动url

        return builder.toString();
    }

    /**
     * 判断是否为下发的活动页链接，从活动悬浮窗打开的不算
     *
     * @param url
     * @return
     */
    public boolean isActivityUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        /*
         * start with activity url and not from float
         */
        if (url.contains("from_type=" + TYPE_ACTIVITY_FLOAT)){
            LoggerU.i("从活动悬浮窗打开的活动页，返回false");
            return false;
        }

        if (activityUrlSet != null) {
            Iterator<String> iterator = activityUrlSet.iterator();
            while (iterator.hasNext()) {
                String activityUrl = iterator.next();
                // Wrapped URLs only append to the stored page_url, so a wrapped list page still
                // starts with its stored URL.
                if (url.startsWith(activityUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onDestroy() {
        if (activityHandler != null) {
            // Passing null removes every pending delayed open.
            activityHandler.removeCallbacksAndMessages(null);
        }
        // Entries are emptied but the objects are kept, so a later parse reuses them.
        if (activityQueue != null) {
            activityQueue.clear();
            activityUrlSet.clear();
        }
        destroyFloatView();
        LoggerU.w("ActivitiesManager onDestroy(), delay task is cancel! ");
    }


}
