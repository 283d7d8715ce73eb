/*
 * A PopupWindow over the host activity's content view that shows an icon for an activity entry.
 * Construction inflates the layout, loads the icon from the config URL, places it on the
 * configured side and height, and builds a main-looper handler. Dragging the icon moves the window
 * through ActivitiesManager.updateWindow; a release near the start point posts a message that
 * opens the page, while a release after a drag snaps it to the left or right edge. startFloatView
 * shows it with a fade-in; hideView drops pending messages and fades out, dismissing at the end.
 * The touch coordinates, mParams and isLeftShow are shared state across these steps.
 */
package com.game.usdk.weidget.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUActivityFloatInfo;
import com.game.usdk.xutils.ImageDownLoader;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.game.usdk.xutils.tools.utils.ScreenUtils;

/**
 * 活动悬浮入口
 */
public class ActivityFloatView extends PopupWindow {
    private Context context;
    private Activity activity;
    private GameUActivityFloatInfo floatIconConfig;

    public void setFloatIconConfig(GameUActivityFloatInfo floatIconConfig) {
        this.floatIconConfig = floatIconConfig;
    }

    private static final int MSG_STATIC_FLOAT_CLICK = 1001;

    /**
     * Taken from the config in initParams and updated when a drag is released.
     */
    private boolean isLeftShow = false;//悬浮窗当前是否在左边显示

    private Handler mHandler;
    /**
     * Compared with floatIconConfig.floatSide; any value other than LEFT is treated as right.
     */
    public static final int FLOAT_SHOW_SIDE_LEFT  = 1;
    public static final int FLOAT_SHOW_SIDE_RIGHT = 2;

    private ViewGroup mParentView;

    /**
     * Its x and y are the popup position for showAtLocation and are passed to updateWindow on
     * every move.
     */
    private WindowManager.LayoutParams mParams;

    private View mFloatLayout;

    private ImageView smallFloatImg;

    private View smallFloatLayout;

    /**
     * Screen coordinates here have the status bar height subtracted; the down values are kept to
     * tell a tap from a drag.
     */
    private float xInScreen;

    public float yInScreen;

    private float xDownInScreen;

    private float yDownInScreen;

    /**
     * Touch point inside the icon, subtracted so the icon does not jump under the finger.
     */
    private float xInView;

    public float yInView;

    public ActivityFloatView(Context context, GameUActivityFloatInfo floatIconConfig) {
        super(context);
        this.floatIconConfig = floatIconConfig;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        activity = (Activity) context;
        // initView runs first because the later steps use mFloatLayout, the config and
        // smallFloatLayout.
        initView(context);
        initParams();
        initFloatHandler();
        initShowFloatView();
    }

    public void initView(Context context) {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFloatLayout = inflater.inflate(ResUtil.layout(context, "gus_view_activity_float"), null);
        // Anchor view for showAtLocation in startFloatView.
        mParentView = (ViewGroup) activity.findViewById(android.R.id.content);
        wlog("init float view");
        smallFloatLayout = findView("sdk_float_layout_small");

        smallFloatImg = (ImageView) findView("sdk_float_img_small_logo");
        if (smallFloatImg != null) {
            smallFloatImg.setVisibility(View.VISIBLE);
            // The touch listener consumes every event, so taps are detected there rather than
            // through a click listener.
            smallFloatImg.setOnTouchListener(new TouchListener());
        }


        // The bitmap is applied whenever the download finishes.
        ImageDownLoader.getInstance(context).load(floatIconConfig.iconUrl, new ImageDownLoader.OnImageLoaderListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url) {
                if (smallFloatImg != null) {
                    smallFloatImg.setImageBitmap(bitmap);
                }
            }
        });

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);
        View imgClose = findView("sdk_float_img_close");
        if (imgClose != null) {
            imgClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideView();
                    // Hides first, then reports the close event with the activity id when a config
                    // exists.
                    if (floatIconConfig != null) {
                        DataReportManager.getInstance().reportActivityFloatClickEvent(context, ActivitiesManager.KEY_FLOAT_CLOSE, floatIconConfig.activityId);
                    }
                }
            });
        }
    }

    private void wlog(String text) {
        LoggerU.i("[FLOAT_AC] " + text);
    }


    private void initParams() {
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        isLeftShow = floatIconConfig.floatSide == FLOAT_SHOW_SIDE_LEFT;
        if (!isFloatLeftShow()) {
            // 默认靠右显示
            mParams.x = ActivitiesManager.screenWidth - getFloatSize();
        } else {
            mParams.x = 0;
        }
        int ly = 0;
        // floatYBottom is a percentage of screen height measured up from the bottom, e.g. height
        // 1920 and 20 give ly 384, y 1536; zero or less uses 30%, ly 576, y 1344.
        if (floatIconConfig.floatYBottom > 0) {
            ly = (int) (ScreenUtils.getScreenHeight(context) * (floatIconConfig.floatYBottom/100f));
        } else {
            ly = (int) (ScreenUtils.getScreenHeight(context) *  0.3f);
        }
        mParams.y = ActivitiesManager.screenHeight - ly;

        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initFloatHandler() {
        // Each instance has its own handler, so none outlives its activity in a static field.
        // It runs on the main looper so opening the page happens on the UI thread.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Opens the page URL with the activity id and the float type, on the main thread.
                if (msg.what == MSG_STATIC_FLOAT_CLICK) {
                    wlog("MSG_STATIC_FLOAT_CLICK");
                    if (floatIconConfig != null) {
                        ActivitiesManager.INSTANCE.realOpenActivityUrl(context, floatIconConfig.activityId, floatIconConfig.pageUrl, ActivitiesManager.TYPE_ACTIVITY_FLOAT);
                    }
                }
            }
        };
    }

    public int[] getFloatPosition() {
        // A new array holding the current x and y.
        return new int[]{ mParams.x, mParams.y };
    }

    public boolean isFloatLeftShow() {
        return isLeftShow;
    }

    public int getFloatSize() {
       return ScreenUtils.dip2px(context, 50);
    }

    private View findView(String name) {
        try {
            // Returns null if the lookup throws, so callers check for null.
            return mFloatLayout.findViewById(ResUtil.view(context, name));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private class TouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    yDownInScreen = event.getRawY() - getStatusBarHeight();
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    // Moves follow the finger with no edge snap.
                    updateViewPosition(false);
                    break;
                case MotionEvent.ACTION_UP:
                    // 如果手指離開屏幕時，xDownInScreen和xInScreen相近，且yDownInScreen和yInScreen相近，则视为触发了单击事件。
                    if ((Math.abs(Math.abs(xDownInScreen) - Math.abs(xInScreen)) < 10)
                            && (Math.abs(Math.abs(yDownInScreen) - Math.abs(yInScreen)) < 10)) {
                        wlog("float click! ");
                        // The tap snaps x to the finger's half of the screen; the value is only
                        // stored in mParams.
                        if (xInScreen > ActivitiesManager.screenWidth / 2) {
                            mParams.x = ActivitiesManager.screenWidth - getFloatSize();
                        } else {
                            mParams.x = 0;
                        }
                        mHandler.sendEmptyMessage(MSG_STATIC_FLOAT_CLICK);
                    } else {
                        updateViewPosition(true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    public void updateViewPosition(boolean isUp) {
        int barSize = ScreenUtils.screenWidthDiffSize(context);
        int statusHeight = barSize;
        // When screenWidthDiffSize is 0 or less, that value itself is subtracted from x instead of
        // the status bar height.
        if (barSize > 0) {
            statusHeight = getStatusBarHeight();
        }
        // E.g. xInScreen 600, xInView 40 and statusHeight 0 give x 560.
        mParams.x = (int) (xInScreen - statusHeight - xInView);
        mParams.y = (int) (yInScreen - yInView);
        if (isUp) {
            // Half the screen width is the split; a finger exactly on the midpoint keeps the
            // dragged x.
            if (xInScreen < ActivitiesManager.screenWidth >> 1) {
                mParams.x = 0;
                isLeftShow = true;
            } else if (xInScreen > ActivitiesManager.screenWidth >> 1) {
                mParams.x = ActivitiesManager.screenWidth - getFloatSize();
                isLeftShow = false;
                smallFloatLayout.setTranslationX(0);
            }

            // 不允許在上邊緣
            if (mParams.y < 0) {
                mParams.y = 0;
            }
            wlog("updateViewPosition() x:" + mParams.x + ",y:" + mParams.y + ",isUp:" + isUp);
        }

        // Clears leftover animation state before the new position is pushed.
        resetFloatViewState();
        ActivitiesManager.INSTANCE.updateWindow(mParams);
    }

    private void initShowFloatView() {
        if (smallFloatLayout == null)
            return;
        resetFloatViewState();
    }

    private void resetFloatViewState() {
        if (smallFloatLayout == null)
            return;

        // The listener is cleared before cancel so a pending fade-out's end handler cannot dismiss
        // the window.
        smallFloatLayout.animate().setListener(null).cancel();

        smallFloatLayout.setScaleX(1);
        smallFloatLayout.setScaleY(1);

        smallFloatLayout.setAlpha(1f);
        smallFloatLayout.setRotation(0f);
        smallFloatLayout.setTranslationX(0);
    }


    public void startFloatView(Activity context) {
        this.context = context;
        // Dismissing before showAtLocation prevents showing an already-shown window twice. The
        // alpha is set to 0 first so the icon fades in over 400 ms. The end listener a fade-out
        // left is cleared, so the fade-in does not dismiss the window.
        dismiss();
        smallFloatLayout.setAlpha(0.0f);
        this.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mParams.x, mParams.y);
        smallFloatLayout.animate().setListener(null).alpha(1.0f).setDuration(400);
    }

    private int getStatusBarHeight() {
        return ScreenUtils.getStatusHeight(context);
    }

    public void hideView() {
        if (mHandler != null) {
            // Drops a queued click so the page does not open after hiding.
            mHandler.removeCallbacksAndMessages(null);
        }
        smallFloatLayout.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismisses only if the window is still showing and the activity is valid.
                if (activity == null || !isShowing() || !CommonUtils.isValidActivity(activity)) return;
                dismiss();
                // Restores scale, alpha, rotation and translation after dismissal.
                resetFloatViewState();
            }
        });
    }



}
