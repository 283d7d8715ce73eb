package com.game.usdk;

/**
 * api接口
 */

public class UrlConfig {

    /**
     * 新的第一次打开
     */
    public static final String URL_FIRST_REPORT_V2 = "https://outer.sdkvendor.example/index.php?c=android_sdk";

    /**
     * 老的第一次打开
     */
    public static final String URL_FIRST_REPORT = "https://clickdata.sdkvendor.example/controller/pt.php";

    /**
     * verify token
     */
    public static final String URL_U_VERIFY_TOKEN = "https://account.sdkvendor.example/index.php?c=sdk-login&a=act_login";

    /**
     * 创建订单 V2
     */
    public static final String URL_U_ORDER_V2 = "https://pay.sdkvendor.example/index.php?c=order_android_sdk&a=create_order_v2";

    /**
     * U init
     */
    public static final String URL_U_INIT = "https://gameapi.sdkvendor.example/index.php?c=app-pakageinfo";

    /**
     * 实名认证接口
     */
    public static final String URL_AUTH_REALNAME = "https://account.sdkvendor.example/index.php?c=api-realname&a=set_realname";

    /**
     * 防沉迷定时上报
     */
    public static final String URL_AUTH_ANTI_ADDICATION = "https://account.sdkvendor.example/index.php?c=api-push&a=send";

    /**
     * 打开协议页面（product环境）
     */
    public static final String URL_AGREEMENT = "https://h5.sdkvendor.example/sdk_agreement.html?from=sdk";

    /**
     * 全行业数据上报
     */
    public static final String URL_DATA_STATISTICS = "https://data-b.sdkvendor.example/api/v1/gn/app/app_event_analytics";

    /**
     * 数据报表（主题走势图）
     */
    public static final String URL_DATA_REPORT = "https://outer.sdkvendor.example/index.php?c=android_sdk";

    /**
     * 事件上报
     */
    public static final String URL_REPORT_EVENT = "https://data-c.sdkvendor.example/api/v1/gn/app/platform/event?apikey=YOUR_API_KEY";

   /**
     * 下发平台活动接口
     */
    public static final String URL_ACTIVITIES_PUSH = "https://events.sdkvendor.example/?c=c_entrance&a=ys_icon&f=clientsdk&system=android";

    /**
     * 活动数据上报
     */
    public static final String URL_ACTIVITIES_REPORT = "https://data-a.sdkvendor.example/api/v1/gn/pf/platform/activity/click?apikey=YOUR_API_KEY&id=17";

}
