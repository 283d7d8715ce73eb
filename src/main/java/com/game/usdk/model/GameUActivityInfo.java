/*
 * One activity page with its display limits.
 */
package com.game.usdk.model;

/**
 * 一个下发的活动页
 */
public class GameUActivityInfo {

    public String activity_id;
    public String page_url;
    public int daily_show_times;
    public int delay_show_seconds;
}
