/*
 * Shows one url in a screen built in code: an orange title bar with the title and a close button,
 * above a JavaScript-enabled WebView. finish, which both the close button and back reach, tells
 * PAGE_CLOSED the url when ActivitiesManager counts it as an activity url. The proxy registers
 * ActivitiesManager as that observer, which is how closing one page leads to the next.
 */
package com.game.usdk.weidget.webview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ViewUtils;

import java.util.Observable;

/**
 * sdk 网页：标题、关闭按钮和加载 url 的 WebView
 */
public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    /**
     * Tells its observers the url of each closed page that ActivitiesManager pushed.
     */
    public static final Observable PAGE_CLOSED = new Observable() {
        // java.util.Observable notifies only after setChanged and clears the flag afterwards, so
        // setting it first makes every call reach the observers.
        @Override
        public void notifyObservers(Object url) {
            setChanged();
            super.notifyObservers(url);
        }
    };

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because finish needs it after the layout is built.
        url = getIntent().getStringExtra(EXTRA_URL);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout titleLayout = new FrameLayout(this);
        titleLayout.setBackgroundColor(Color.parseColor("#FF8200"));
        // Title bar height is 40 dp, converted to pixels.
        root.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40)));

        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleLayout.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button closeButton = new Button(this);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        LoggerU.i("open web page: " + url);
        webView.loadUrl(url);
    }

    /**
     * Both the close button and back end here.
     */
    @Override
    public void finish() {
        // The page is finishing before observers hear of it, so an observer may start the next
        // page right away.
        super.finish();
        // Other pages close without any notice.
        if (ActivitiesManager.INSTANCE.isActivityUrl(url)) {
            PAGE_CLOSED.notifyObservers(url);
        }
    }
}
