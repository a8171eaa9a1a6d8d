/*
 * A WebView that, while it is clickable, watches each touch sequence for a quick, mostly
 * horizontal fling and reports it to an OnSwipeListener as a left or right swipe. A down event
 * records the start point and time. A move event marks whether the finger has travelled. An up
 * event checks distance and duration against fixed thresholds. The WebView's own touch handling
 * runs first on every event.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import unnamed.OnSwipeListener;

public class SwipableWebView extends WebView {

    private final String className = SwipableWebView.class.getName();

    /**
     * Null until setOnSwipingListener is called; swipes are still detected and consumed without
     * one.
     */
    private OnSwipeListener mSwipeListener = null;
    private float lastX = 0;
    private float lastY = 0;
    private float downX = 0;
    private float downY = 0;
    private long downTime = 0;
    private boolean moved = false;

    public SwipableWebView(Context context) {
        super(context);
    }

    public SwipableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        if (this.isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    lastX = event.getX();
                    lastY = event.getY();
                    downTime = event.getEventTime();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastX and lastY are only set on down, so this flags a drift of more than 10
                    // pixels from the start point, and once set it stays set until the next down.
                    moved = moved || Math.abs(event.getX() - lastX) > 10 || Math.abs(event.getY() - lastY) > 10;
                    break;
                case MotionEvent.ACTION_UP:
                    // An up without movement reports the event as unhandled, whatever the WebView
                    // returned.
                    if (!moved) {
                        return false;
                    }
                    moved = false;
                    upX = event.getX();
                    upY = event.getY();
                    upTime = event.getEventTime();
                    float deltaX = Math.abs(downX - upX);
                    float deltaY = Math.abs(downY - upY);
                    // Rejects mostly vertical gestures and any gesture with more than 150 pixels
                    // of vertical travel.
                    if (deltaY > deltaX || deltaY > 150) {
                        return false;
                    }
                    long duration = upTime - downTime;
                    if (downX < upX) {
                        // A swipe must be fast or long: 150 px in 200 ms qualifies as fast and 350
                        // px in 400 ms as long, but 150 px in 300 ms is neither.
                        if (duration < 220 && deltaX > 100 || duration < 500 && deltaX > 300) {
                            if (mSwipeListener != null) {
                                mSwipeListener.onSwipeRight();
                            }
                            consumed = true;
                        }
                    } else {
                        if (duration < 220 && deltaX > 100 || duration < 500 && deltaX > 300) {
                            if (mSwipeListener != null) {
                                mSwipeListener.onSwipeLeft();
                            }
                            consumed = true;
                        }
                    }
                    break;
            }
        }

        // A clickable view reports as handled every event it did not return early on; a
        // non-clickable one skips detection and passes on the WebView's result.
        return consumed || this.isClickable();
    }

    public void setOnSwipingListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    float upX = 0;
    float upY = 0;
    long upTime = 0;
}
