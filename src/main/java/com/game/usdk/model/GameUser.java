/*
 * Holds the user name; volatile, so other threads see the latest value.
 */
package com.game.usdk.model;

public class GameUser {

    private volatile String uname;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
