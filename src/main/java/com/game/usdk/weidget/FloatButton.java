/*
 * A round, draggable label view that draws a white filled circle with centred black text and an
 * optional light-grey ring. Touches go through a GestureDetector: a tap fires the click listener,
 * and a scroll drags the view, kept inside its parent. On finger lift it moves the view flush to a
 * parent edge picked by comparing its four edge gaps.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.game.usdk.xutils.tools.utils.ViewUtils;

public class FloatButton extends View implements GestureDetector.OnGestureListener {

    /**
     * One paint is shared by the fill, text and ring passes, so onDraw sets style and colour
     * before each pass; settings carry over otherwise.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fixed at 20 sp, converted to pixels once per instance.
     */
    private final float textSize = ViewUtils.sp2px(20);

    /**
     * Ring width in pixels; it also shrinks the fill radius, and 0 draws no ring.
     */
    private int borderWidth;

    private String text;

    private GestureDetector gestureDetector;

    public FloatButton(Context context) {
        super(context);
        init(context);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector=new GestureDetector(context,this);
        // With long press off, a finger held still and then moved still reaches onScroll as a
        // drag.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Radius is half the width less the border, e.g. width 100 and border 4 give radius 46.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - borderWidth, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        // CENTER alignment centres the text on x, and getTextBaseline moves the baseline so the
        // glyph box sits on the vertical centre.
        canvas.drawText(text, getWidth() / 2, getHeight() / 2f + getTextBaseline(), paint);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.LTGRAY);
            // The ring is drawn last, on the same radius, so it sits over the fill's edge.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - borderWidth, paint);
        }
    }

    private float getTextBaseline() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Half the glyph box height minus its bottom gives the baseline offset, e.g. top -20 and
        // bottom 5 give 25/2 - 5 = 7.5 px below centre.
        return (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true keeps the detector tracking the gesture; scroll and tap callbacks depend
        // on it.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        performClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float scrollX, float scrollY) {
        ViewGroup parent = (ViewGroup) getParent();
        // Distances run from the down event to the current event; scrollX and scrollY only gate
        // whether each axis moves.
        float distanceX = moveEvent.getX() - downEvent.getX();
        float distanceY = moveEvent.getY() - downEvent.getY();
        if (scrollX != 0) {
            // Clamp at the parent edges, e.g. left 10 and distanceX -30 becomes -10, so the left
            // edge lands on 0.
            if (getLeft() + distanceX < 0) {
                distanceX = -getLeft();
            } else if (getRight() + distanceX > parent.getWidth()) {
                distanceX = parent.getWidth() - getRight();
            }
            offsetLeftAndRight((int) distanceX);
        }
        if (scrollY != 0) {
            if (getTop() + distanceY < 0) {
                distanceY = -getTop();
            } else if (getBottom() + distanceY > parent.getHeight()) {
                distanceY = parent.getHeight() - getBottom();
            }
            offsetTopAndBottom((int) distanceY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP gets the edge snap below; other actions go straight to the detector.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return gestureDetector.onTouchEvent(event);
        }
        // The up event still reaches the detector first so a tap calls performClick before the
        // snap.
        gestureDetector.onTouchEvent(event);
        ViewGroup parent = (ViewGroup) getParent();
        // Gaps from each side of the view to the matching parent edge.
        int distanceStartX = getLeft();
        int distanceStartY = getTop();
        int distanceEndX = parent.getWidth() - getRight();
        int distanceEndY = parent.getHeight() - getBottom();
        // Nested comparisons choose a gap and offset the view onto that edge.
        if (distanceStartX < distanceStartY) {
            if (distanceStartX < distanceEndX) {
                if (distanceStartX < distanceEndY) {
                    offsetLeftAndRight(-(int) getX());
                } else {
                    offsetTopAndBottom(parent.getHeight() - getBottom());
                }
            } else {
                if (distanceEndX < distanceEndY) {
                    offsetLeftAndRight(parent.getWidth() - getRight());
                } else {
                    offsetTopAndBottom(parent.getHeight() - getBottom());
                }
            }
        } else {
            if (distanceStartY < distanceEndX) {
                if (distanceStartY < distanceEndY) {
                    offsetTopAndBottom(-(int) getY());
                } else {
                    offsetTopAndBottom(parent.getHeight() - getBottom());
                }
            } else {
                if (distanceEndX < distanceEndY) {
                    offsetLeftAndRight(parent.getWidth() - getRight());
                } else {
                    offsetTopAndBottom(parent.getHeight() - getBottom());
                }
            }
        }
        invalidate();
        return true;
    }

}
