/*
 * Detects horizontal swipes across a LinearLayout and reports them as left or right to a
 * SwipeListener. onInterceptTouchEvent records the down point, feeds a VelocityTracker and, once
 * horizontal movement beats vertical by the touch slop, sets swipeState to 1 so the gesture can be
 * taken from the children. onTouchEvent then tracks the remaining events and, on release or
 * cancel, calls handleSwipeEnd, which decides by fling speed or by distance and time and resets
 * the state. Both paths act only while the view is clickable, and interception also needs it
 * enabled.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import unnamed.SwipeListener;

public class SwipableVerticalLinearLayout extends LinearLayout {
    private static final String TAG = SwipableVerticalLinearLayout.class.getName();
    protected float downX;
    protected float downY;
    /**
     * 0 while idle, 1 once a horizontal swipe is recognized; reset on up, cancel and in
     * handleSwipeEnd.
     */
    protected int swipeState;
    /**
     * The 20 set first is replaced in each constructor by the platform's scaled touch slop.
     */
    protected int touchSlop;
    protected int activePointerId;
    private SwipeListener swipingListener;
    float lastX;
    float lastY;
    long lastEventTime;
    protected VelocityTracker velocityTracker;
    /**
     * Horizontal speed in pixels per second from the last handleSwipeEnd; positive means
     * rightward.
     */
    protected int flingVelocity;

    public SwipableVerticalLinearLayout(Context context) {
        super(context);
        swipeState = 0;
        touchSlop = 20;
        activePointerId = -1;
        swipingListener = null;
        lastX = 0.0F;
        lastY = 0.0F;
        lastEventTime = 0L;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public SwipableVerticalLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        swipeState = 0;
        touchSlop = 20;
        activePointerId = -1;
        swipingListener = null;
        lastX = 0.0F;
        lastY = 0.0F;
        lastEventTime = 0L;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public SwipableVerticalLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        swipeState = 0;
        touchSlop = 20;
        activePointerId = -1;
        swipingListener = null;
        lastX = 0.0F;
        lastY = 0.0F;
        lastEventTime = 0L;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // Reports a horizontal swipe either from a fast fling or from a quick, long enough horizontal move.
    private boolean handleSwipeEnd(MotionEvent motionEvent) {
        boolean result = false;

        lastX = motionEvent.getX();
        lastY = motionEvent.getY();
        lastEventTime = motionEvent.getEventTime();
        // Resetting here lets the next down event start a new recognition.
        swipeState = 0;

        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // Units of 1000 give pixels per second; the tracker is recycled right after, so the next
        // gesture obtains a new one.
        velocityTracker.computeCurrentVelocity(1000);
        flingVelocity = (int)velocityTracker.getXVelocity();

        if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        // A speed beyond 400 px/s either way decides alone: positive reports right, negative
        // reports left.
        if(flingVelocity > 400) {
            if(swipingListener != null) {
                swipingListener.onSwipeRight();
            }

            result = true;
        } else if(flingVelocity < -400) {
            if(swipingListener != null) {
                swipingListener.onSwipeLeft();
            }

            result = true;
        } else {
            float distX = Math.abs(downX - lastX);
            float distY = Math.abs(downY - lastY);
            // Otherwise the move must be at least as wide as tall and at most 180 px tall, then
            // wider than 180 px within 500 ms of the down event. Example: 200 px right and 40 px
            // down in 300 ms reports a right swipe; the same move in 600 ms reports nothing.
            if(distY <= distX && distY <= 180.0F) {
                long gestureTime = (lastEventTime - motionEvent.getDownTime());
                if (downX < lastX) {
                    if ((gestureTime < 500L) && (distX > 180.0F)) {
                        if (swipingListener != null) {
                            swipingListener.onSwipeRight();
                        }
                        result = true;
                    }
                } else if ((gestureTime < 500L) && (distX > 180.0F)) {
                    if (swipingListener != null) {
                        swipingListener.onSwipeLeft();
                    }
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Once a swipe is recognized, every later event is intercepted; on the event that recognizes
     * it, the superclass touch handling must also return true. A disabled or non-clickable view
     * never intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean result = true;
        boolean superRes = super.onTouchEvent(motionEvent);

        if(this.isEnabled() && this.isClickable()) {
            int action = motionEvent.getAction();
            if(velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            velocityTracker.addMovement(motionEvent);

            // Events are parsed only until a swipe is recognized.
            if(swipeState != 1) {
                switch(action) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        swipeState = 0;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int activePointerIndex = motionEvent.findPointerIndex(activePointerId);
                        float moveX;
                        float moveY;
                        // When findPointerIndex finds no index for activePointerId, the move uses
                        // the primary pointer's getX and getY.
                        if(activePointerIndex >= 0) {
                            moveX = motionEvent.getX(activePointerIndex);
                            moveY = motionEvent.getY(activePointerIndex);
                        } else {
                            moveX = motionEvent.getX();
                            moveY = motionEvent.getY();
                        }

                        // Example: with a slop of 16, a move 40 px across and 20 px down gives 20
                        // > 16 and starts a swipe.
                        int deltaX = (int)Math.abs(downX - moveX);
                        int deltaY = (int)Math.abs(downY - moveY);
                        // Start a swipe once the horizontal move exceeds the vertical one by the touch slop.
                        if(deltaX - deltaY > touchSlop) {
                            swipeState = 1;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                result = false;

                if(swipeState != 0) {
                    if(superRes) {
                        result = true;
                    }
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A clickable view consumes every event; otherwise the result is the superclass's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result = true;
        boolean superRes = super.onTouchEvent(motionEvent);
        if(this.isClickable()) {
            // Events after interception come here only, so the tracker follows them too and the
            // fling speed is the one at release.
            if(velocityTracker != null) {
                velocityTracker.addMovement(motionEvent);
            }
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    superRes = this.handleSwipeEnd(motionEvent);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if(swipeState == 1) {
                        superRes = true;
                    }
                }
                default: {

                }
            }
        }

        if(superRes || this.isClickable()) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * With a null listener swipes are still detected and handleSwipeEnd still returns true, but
     * nothing is reported.
     */
    public void setOnSwipingListener(SwipeListener listener) {
        this.swipingListener = listener;
    }
}
