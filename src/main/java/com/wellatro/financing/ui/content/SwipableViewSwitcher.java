/*
 * Extends ViewSwitcher to report horizontal swipes to a SwitcherSwipeListener.
 * onInterceptTouchEvent records the down point and feeds a VelocityTracker. It sets swipeState to
 * 1 once horizontal travel beats vertical travel by more than the touch slop, after which every
 * event is intercepted. onTouchEvent then claims the move events and, on up or cancel, calls
 * handleSwipeRelease. That method chooses right, left or nothing from the fling velocity, or else
 * from distance and duration.
 */
package com.wellatro.financing.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ViewSwitcher;

import unnamed.SwitcherSwipeListener;

/**
 * A ViewSwitcher that turns horizontal flings or quick drags into page callbacks on a
 * SwitcherSwipeListener.
 */
public class SwipableViewSwitcher extends ViewSwitcher {
    private static final String className = SwipableViewSwitcher.class.getName();

    // 0: no swipe, 1: horizontal swipe in progress
    protected int swipeState = 0;

    /**
     * A default that both constructors replace with the device's scaled touch slop.
     */
    protected int touchSlop = 20;

    /**
     * Never assigned in this class; ACTION_MOVE falls back to the primary pointer's coordinates
     * whenever no index is found for it.
     */
    protected int activePointerId = -1;

    protected int velocityX;
    protected VelocityTracker velocityTracker;

    protected float downX;
    protected float downY;

    private SwitcherSwipeListener swipeListener = null;

    public SwipableViewSwitcher(Context context) {
        super(context);

        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public SwipableViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    float lastX = 0;
    float lastY = 0;
    long eventTime = 0;

    private boolean handleSwipeRelease(MotionEvent event) {
        boolean swipeActioned = false;
        lastX = event.getX();
        lastY = event.getY();
        eventTime = event.getEventTime();
        // Clearing swipeState lets the next gesture be detected afresh in onInterceptTouchEvent.
        swipeState = 0;
        // A release without a prior intercept pass has no tracker and counts as no fling.
        VelocityTracker vt = velocityTracker;
        velocityX = 0;
        if (vt != null) {
            // Velocity is measured in pixels per second; for example, a 300 px rightward move in
            // 0.2 s gives 1500, which exceeds 1000 and fires onSwipedRight.
            vt.computeCurrentVelocity(1000);
            velocityX = (int) vt.getXVelocity();
        }
        // The tracker is recycled and nulled so the next intercepted event obtains a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // A positive velocity means a rightward motion, which goes to onSwipedRight; a
        // leftward motion goes to onSwipedLeft.
        if (velocityX > 1000) {
            swipeActioned = true;
            if (swipeListener != null) {
                swipeListener.onSwipedRight();
            }
        } else if (velocityX < -1000) {
            swipeActioned = true;
            if (swipeListener != null) {
                swipeListener.onSwipedLeft();
            }
        } else {
            // Without a fling, the release counts only if the gesture moved more across than down,
            // drifted at most 180 px vertically, travelled over 180 px horizontally and took under
            // 500 ms. For example, 200 px right in 400 ms with 50 px of drift fires onSwipedRight;
            // the same move in 600 ms does nothing.
            float slideX = Math.abs(downX - lastX);
            float slideY = Math.abs(downY - lastY);
            if (slideY > slideX || slideY > 180) {
                swipeActioned = false;
            } else {
                long elapseTime = eventTime - event.getDownTime();
                if (downX < lastX) {
                    if (elapseTime < 500 && slideX > 180) {
                        swipeActioned = true;
                        if (swipeListener != null) {
                            swipeListener.onSwipedRight();
                        }
                    } else {
                        swipeActioned = false;
                    }
                } else {
                    if (elapseTime < 500 && slideX > 180) {
                        swipeActioned = true;
                        if (swipeListener != null) {
                            swipeListener.onSwipedLeft();
                        }
                    } else {
                        swipeActioned = false;
                    }
                }
            }
        }
        return swipeActioned;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Superclass touch handling runs before the enabled and clickable check, so it sees each
        // event even when this method then returns false.
        boolean consumed = super.onTouchEvent(event);

        if (!isEnabled() || !isClickable()) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Once a swipe is detected, the rest of the gesture is intercepted and goes to
        // onTouchEvent.
        if (swipeState == 1) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                downX = x;
                downY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                float x;
                float y;
                if (pointerIndex >= 0) {
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                } else {
                    x = event.getX();
                    y = event.getY();
                }
                // dx is horizontal minus vertical travel; for example, 40 px across and 10 px down
                // gives 30, which passes a slop of 24.
                int dx = (int) Math.abs(downX - x) - (int) Math.abs(downY - y);
                if (dx > touchSlop) {
                    swipeState = 1;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                swipeState = 0;
                break;
        }

        // Intercepts only when the superclass consumed the event and the ACTION_MOVE just handled
        // set swipeState.
        return consumed && swipeState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        // Only a clickable switcher handles swipes; on up or cancel, the result of
        // handleSwipeRelease replaces the superclass result.
        if (isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (swipeState == 1) {
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handled = handleSwipeRelease(event);
                    break;
            }
        }

        // A clickable switcher always reports the event as handled, so it keeps receiving the rest
        // of the gesture.
        handled = handled || isClickable();

        return handled;
    }

    public void setOnSwipingListener(SwitcherSwipeListener listener) {
        swipeListener = listener;
    }
}
