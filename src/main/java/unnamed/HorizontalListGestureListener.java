/*
 * Turns gesture callbacks into movement and item events for a HorizontalListView. Drags scroll the
 * list directly by at most 100 px per event, and faster flings go to the list's own fling
 * handling. Taps and long presses are matched to a child by its on-screen bounds and reported with
 * position leftIndex plus the child's index. Inside a vertically scrolling parent, mostly
 * horizontal gestures stop that parent from intercepting touches.
 */
package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellatro.financing.ui.widgets.HorizontalListView;

public class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
    public HorizontalListGestureListener(HorizontalListView listView) {
        this.listView = listView;
    }

    /**
     * The hit test works in screen coordinates: the child's rectangle from getLocationOnScreen is
     * compared with the event's raw position, so both sit in the same frame however the list is
     * nested.
     */
    private boolean isTouchInView(MotionEvent event, View view) {
        Rect rect = new Rect();
        int[] con = new int[2];
        view.getLocationOnScreen(con);
        int left = con[0];
        int right = view.getWidth() + left;
        int top = con[1];
        int bottom = view.getHeight() + top;
        rect.set(left, top, right, bottom);
        int tx = (int) event.getRawX();
        int ty = (int) event.getRawY();
        return rect.contains(tx, ty);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return listView.handleDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        HorizontalListView.log(listView, HorizontalListView.TAG, "onFling: vx=" + vx);
        // Flings slower than 600 px/s return true without moving anything. A faster one, for
        // example vx -800, reaches handleFling as 800, and the parent is blocked only if
        // horizontal speed is more than twice vertical speed.
        boolean flinged = Math.abs(vx) < 600;
        if (!flinged) {
            if (listView.inListView) {
                if (Math.abs(vx) > 2 * Math.abs(vy)) {
                    listView.getParent().requestDisallowInterceptTouchEvent(
                            true); // disable listview scroll
                }
            }

            flinged = listView.handleFling(e1, e2, -vx, vy);
        }
        return flinged;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (isTouchInView(e, child)) {
                if (listView.itemLongClickListener != null) {
                    // Reports position leftIndex + i for child i, as a tap does.
                    listView.itemLongClickListener.onItemLongClick(listView, child, listView.leftIndex
                                    + i,
                            listView.adapter.getItemId(i
                                    + listView.leftIndex));
                }
                break;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        HorizontalListView.log(listView, HorizontalListView.TAG, "onScroll distanceX="
                        + Math.round(distanceX)
        );

        if (listView.inListView) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                listView.getParent().requestDisallowInterceptTouchEvent(true); // disable listview scroll
            }
        }

        boolean es = false;
        // With no children there is nothing to move. While a fling or alignment runs, drags are
        // consumed without scrolling so they don't interfere with that animation.
        if (listView.getChildCount() < 1) {
            return false;
        } else if (listView.flinging || listView.aligning) {
            return true;
        }

        // A positive distanceX means the finger moved left, so the list moves forward.
        // FlingRunnable later passes this flag to the alignment.
        if (distanceX < 0) {
            listView.scrollForward = false;
        } else {
            listView.scrollForward = true;
        }

        int dx = (int) distanceX;
        dx = listView.clampScroll(dx);

        // A clamped step of 0 moves nothing but still reports the event as handled.
        if (dx == 0) {
            es = true;
        } else {
            // Large drags are cut to 100 px per event: 180 becomes 100 and -140 becomes -100.
            if (dx > 100) {
                dx = 100;
            } else if (dx <= -100) {
                dx = -100;
            }

            int  offset = (int)(dx* 1.0);
            listView.scrollBy(offset, 0);
            listView.doLayout(true);
            es = true;
        }

        return es;

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        HorizontalListView.log(listView, HorizontalListView.TAG, "onSingleTapConfirmed: "
        );

        int childCount = listView.getChildCount();
        // A hit notifies both the click listener and the selection listener, each with the same
        // position and that position's adapter id. The loop stops at the first child hit, and the
        // tap is consumed even when no child is hit.
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (isTouchInView(e, child)) {
                HorizontalListView.log(listView, HorizontalListView.TAG,
                        "onItemClick:" + (listView.leftIndex) + i);
                if (listView.itemClickListener != null) {
                    listView.itemClickListener.onItemClick(listView, child, listView.leftIndex + i,
                            listView.adapter.getItemId(listView.leftIndex + i));
                }
                if (listView.itemSelectedListener != null) {
                    listView.itemSelectedListener.onItemSelected(listView, child, listView.leftIndex + i,
                            listView.adapter.getItemId(listView.leftIndex + i));
                }
                break;
            }
        }

        return true;
    }

    final HorizontalListView listView;
}
