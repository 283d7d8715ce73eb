/*
 * Sends form-encoded POST requests and hands the JSON answer back on the main thread. postRequest
 * may show a dialog, then starts a worker thread. The worker resolves the url against the
 * usdk.server property, posts the body and parses the answer. deliver then dismisses the dialog
 * and calls the callback on the main looper. A code of 1 goes to onSuccess and any other code to
 * onError. Any exception, including a failed connection, a status other than 200 or an answer that
 * cannot be parsed, goes to onNetError. There is no retry.
 */
package com.game.usdk.xutils.http.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：表单 POST，服务端返回 {"code":…,"msg":…,"data":…}，结果在主线程回调
 */
public class SDKNetworkApi {

    /**
     * Only this exact code counts as success; a missing code reads as 0 and goes to onError.
     */
    public static final int CODE_SUCCESS = 1;

    /**
     * JVM system property: a base URL (for example http://127.0.0.1:8765) that takes the place of
     * the scheme and host of every request URL. Unset, the URLs are used as they are.
     */
    public static final String PROPERTY_SERVER = "usdk.server";

    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    private final boolean showLoading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param showLoading shows a loading dialog until the answer, when the context is an Activity
     */
    public SDKNetworkApi(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    public void postRequest(final String url, final HashMap<String, String> params, final SDKNetworkCallback callback) {
        // The dialog is created on the calling thread before the worker starts, and only for an
        // Activity context.
        final ProgressDialog dialog = showLoading && context instanceof Activity
                ? ProgressDialog.show(context, null, "加载中...") : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown here, parsing included, ends in the catch below.
                    JSONObject answer = JSON.parseObject(post(resolve(url), params));
                    final int code = answer.getIntValue("code");
                    final String msg = answer.getString("msg");
                    final String data = answer.getString("data");
                    deliver(dialog, new Runnable() {
                        @Override
                        public void run() {
                            if (code == CODE_SUCCESS) {
                                callback.onSuccess(code, msg, data);
                            } else {
                                callback.onError(code, msg, data);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Logs the url as given, not the resolved one.
                    LoggerU.e("request failed: " + url + ", " + e);
                    deliver(dialog, new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Dismissing first means the callback never runs under a visible loading dialog.
     */
    private void deliver(final ProgressDialog dialog, final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                result.run();
            }
        });
    }

    private static String resolve(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        // The pattern takes the scheme, :// and everything up to the first / or ?, port included,
        // so only path and query survive. URLs that are not http or https are left unchanged.
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https?://[^/?]+", server);
    }

    private static String post(String url, HashMap<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Null params send an empty body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Null values are sent as empty strings.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Keys and values are URL-encoded as UTF-8; field order follows the HashMap, so it
                // is not fixed.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, other 2xx codes included, becomes an IOException and so
            // onNetError.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The whole body is read into memory before decoding as UTF-8.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including failed writes and non-200 answers.
            conn.disconnect();
        }
    }
}
