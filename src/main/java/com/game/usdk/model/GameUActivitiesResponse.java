/*
 * Holds the activity list and the floating-icon config as parsed from the activities answer.
 * Either one stays null when the answer leaves it out.
 */
package com.game.usdk.model;

import java.util.List;

/**
 * 平台活动接口返回：活动列表与悬浮窗配置
 */
public class GameUActivitiesResponse {

    private List<GameUActivityInfo> activeListConfig;
    private GameUActivityFloatInfo floatIconConfig;

    public List<GameUActivityInfo> getActiveListConfig() {
        return activeListConfig;
    }

    public void setActiveListConfig(List<GameUActivityInfo> activeListConfig) {
        this.activeListConfig = activeListConfig;
    }

    public GameUActivityFloatInfo getFloatIconConfig() {
        return floatIconConfig;
    }

    public void setFloatIconConfig(GameUActivityFloatInfo floatIconConfig) {
        this.floatIconConfig = floatIconConfig;
    }
}
