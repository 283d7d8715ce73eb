/*
 * Downloads and decodes images, each load on its own new thread, and hands the bitmap to the
 * listener on the main thread. Failed downloads and undecodable data are only logged, and the
 * listener is not called.
 */
package com.game.usdk.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载，结果在主线程回调
 */
public class ImageDownLoader {

    private static ImageDownLoader sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String url);
    }

    /**
     * Lazily creates one shared instance; the context is not used.
     */
    public static synchronized ImageDownLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageDownLoader();
        }
        return sInstance;
    }

    public void load(final String url, final OnImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null for data that is not an image.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Disconnects after the stream is closed, whether decoding succeeded or
                        // threw.
                        conn.disconnect();
                    }
                    if (bitmap == null) {
                        LoggerU.e("image decode failed: " + url);
                        return;
                    }
                    // Posting makes the listener run on the main thread, where views can be
                    // touched.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(bitmap, url);
                        }
                    });
                } catch (Exception e) {
                    LoggerU.e("image load failed: " + url + ", " + e);
                }
            }
        }).start();
    }
}
