package com.game.usdk.model;

/**
 * 活动悬浮窗配置
 */
public class GameUActivityFloatInfo {

    /**
     * Public fields. A floatYBottom of 20 on a 1920-pixel screen is 384 pixels up.
     */
    public String iconUrl;
    public String pageUrl;
    public String activityId;
    /**
     * ActivityFloatView.FLOAT_SHOW_SIDE_LEFT or FLOAT_SHOW_SIDE_RIGHT
     */
    public int floatSide;
    /**
     * Height above the bottom of the screen, in percent of its height.
     */
    public int floatYBottom;
}
