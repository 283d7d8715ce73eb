package com.game.usdk;

/**
 * 方便调试的总开关
 */

public class GameUSDKCheckList {

    /**
     * sdk 版本
     */
    public static final String SDK_VERSION = "3.10.4";

    /**
     * 统一的是否是debug版本
     */
    public static boolean isDebug = true;

    /**
     * 是否是沙箱环境
     */
    public static boolean isSandbox = false;


}
