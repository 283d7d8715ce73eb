package com.game.usdk.xutils.http.net;

/**
 * Called on the main thread with the server's answer.
 */
public interface SDKNetworkCallback {

    void onSuccess(int code, String msg, String data);

    void onError(int code, String msg, String data);

    /**
     * Carries only a message, with no server code or data.
     */
    void onNetError(String msg);
}
