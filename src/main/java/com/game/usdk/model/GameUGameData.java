/*
 * Plain holder of server and role ids and names. ExampleGameActivity fills it and passes it to
 * ActivitiesManager.requestActivities. Every field starts null, and no setter checks its input.
 */
package com.game.usdk.model;

/**
 * 游戏数据：服务器与角色
 */
public class GameUGameData {

    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
