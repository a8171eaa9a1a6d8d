package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

import unnamed.AutoAlignRunnable;
import unnamed.FlingRunnable;
import unnamed.HorizontalListDataObserver;
import unnamed.HorizontalListGestureListener;
import unnamed.HorizontalScroller;
import unnamed.Logger;

/**
 * Horizontally scrolling list that snaps to item edges. Children are placed in content
 * coordinates and the view itself is scrolled; only items overlapping the viewport are kept as
 * children. leftIndex is the adapter position of the first child and rightIndex the position of
 * the next item to add on the right, so with no children both are equal.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    public static final String TAG = HorizontalListView.class.getSimpleName();

    public ListAdapter adapter = null;
    public HorizontalScroller scroller;
    public AdapterView.OnItemClickListener itemClickListener = null;
    public AdapterView.OnItemLongClickListener itemLongClickListener = null;
    public AdapterView.OnItemSelectedListener itemSelectedListener = null;
    public int leftIndex = 0;
    public int rightIndex = 0;
    public int viewWidth = 0;
    public boolean inListView = false;
    public boolean flinging = false;
    public boolean aligning = false;
    public boolean scrollForward = true;
    public boolean dataChanged = false;
    public boolean resetRequested = false;

    private int firstItem = 0;
    private GestureDetector gestureDetector;
    private HorizontalListDataObserver dataObserver = null;
    private Runnable flingRunnable = null;
    private Runnable alignRunnable = null;
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HorizontalScroller(this, context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new HorizontalListGestureListener(this));
    }

    public static void log(HorizontalListView listView, String tag, String msg) {
        Logger.d(tag, msg);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            dataObserver = new HorizontalListDataObserver(this);
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    /**
     * The item the list last settled on, if it is still a child.
     */
    @Override
    public View getSelectedView() {
        // Child index is the adapter position minus leftIndex. getChildAt returns null when that
        // item has scrolled out or lies beyond the current children.
        return getChildAt(firstItem - leftIndex);
    }

    @Override
    public void setSelection(int position) {
        clearRecycledViews();
        removeAllViewsInLayout();
        // Setting both indexes to the same position is the empty state, so doLayout starts adding
        // from this item.
        leftIndex = position;
        rightIndex = position;
        // Content x restarts at 0 on the selected item. Earlier items are added at negative x only
        // once the list is scrolled left.
        scrollTo(0, 0);
        doLayout(true);
        updateFirstItem(position);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener);
        itemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
        itemSelectedListener = listener;
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
    }

    /**
     * Drops the views kept for reuse.
     */
    public void clearRecycledViews() {
        recycledViews.clear();
    }

    /**
     * Stops any motion and rebuilds the list from the first item.
     */
    public void reset() {
        // Motion stops first so a posted fling or align runnable cannot scroll the emptied list.
        stopMotion();
        clearRecycledViews();
        removeAllViewsInLayout();
        leftIndex = 0;
        rightIndex = 0;
        firstItem = 0;
        resetRequested = false;
        scrollTo(0, 0);
        // The rebuild waits for onLayout, which sets viewWidth before doLayout fills the viewport.
        requestLayout();
    }

    public void updateFirstItem(int position) {
        firstItem = position;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inside a vertical list the gesture listener takes horizontal drags from the parent.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AbsListView)) {
            parent = parent.getParent();
        }
        inListView = parent != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // doLayout and addItem both read viewWidth, so it must be set before the fill.
        viewWidth = right - left;
        doLayout(false);
    }

    /**
     * Removes the children that have left the viewport and adds the items that have come into
     * it, on both sides.
     */
    public void doLayout(boolean redraw) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        synchronized (this) {
            // The flag is tested and cleared once per layout; the next data change sets it again.
            if (dataChanged) {
                dataChanged = false;
                // The data may have shrunk below the first item kept by the observer.
                if (leftIndex > count) {
                    leftIndex = count;
                    rightIndex = count;
                }
            }
        }
        int left = getScrollX();
        int right = left + viewWidth;

        // A child whose right edge is at or left of scrollX is fully out of view. Each removal
        // moves leftIndex up so child index 0 still maps to leftIndex.
        while (getChildCount() > 0 && getChildAt(0).getRight() <= left) {
            recycle(getChildAt(0));
            leftIndex++;
        }
        // rightIndex names the next item to add on the right, so it steps back for each child
        // dropped from the right.
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= right) {
            recycle(getChildAt(getChildCount() - 1));
            rightIndex--;
        }

        // The right fill starts at the last child's right edge, or at scrollX with no children.
        // With viewWidth 300, items 120 wide and scrollX 0, it adds items 0 to 2 (ending at 360)
        // and leaves rightIndex at 3.
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : left;
        while (edge < right && rightIndex < count) {
            // Index -1 appends the child after the last one.
            View child = addItem(rightIndex, -1);
            child.layout(edge, 0, edge + child.getMeasuredWidth(), child.getMeasuredHeight());
            edge += child.getMeasuredWidth();
            rightIndex++;
        }
        edge = getChildCount() > 0 ? getChildAt(0).getLeft() : left;
        // leftIndex is decremented before the add because it must always be the position of child
        // 0.
        while (edge > left && leftIndex > 0) {
            leftIndex--;
            View child = addItem(leftIndex, 0);
            child.layout(edge - child.getMeasuredWidth(), 0, edge, child.getMeasuredHeight());
            edge -= child.getMeasuredWidth();
        }
        if (redraw) {
            invalidate();
        }
    }

    private void recycle(View child) {
        removeViewInLayout(child);
        // The removed view is kept for reuse as the convertView of a later getView.
        recycledViews.add(child);
    }

    private View addItem(int position, int index) {
        // poll gives null when nothing is recycled, so the adapter inflates a new view.
        View child = adapter.getView(position, recycledViews.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout with true does not request another layout while one is running.
        addViewInLayout(child, index, params, true);
        // Items are measured at most as wide as the viewport and as tall as this view.
        child.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        return child;
    }

    /**
     * Index of the first child reaching into the viewport.
     */
    public int getLeftVisibleChild() {
        int left = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getRight() > left) {
                return i;
            }
        }
        // This is also 0 when there are no children.
        return 0;
    }

    /**
     * Index of the last child reaching into the viewport.
     */
    public int getRightVisibleChild() {
        int right = getScrollX() + viewWidth;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getLeft() < right) {
                return i;
            }
        }
        // With no children this is -1.
        return getChildCount() - 1;
    }

    public int getFirstVisibleItem() {
        return leftIndex + getLeftVisibleChild();
    }

    /**
     * Shortens a drag of dx so it stops at the first item's left edge and the last item's right
     * edge.
     */
    public int clampScroll(int dx) {
        int scrollX = getScrollX();
        int target = scrollX + dx;
        // The end is known only once the last data item is a child. For example, a last right edge
        // of 1000 with viewWidth 300 caps scrollX at 700. The adapter must be set.
        if (rightIndex >= adapter.getCount() && getChildCount() > 0) {
            target = Math.min(target, getChildAt(getChildCount() - 1).getRight() - viewWidth);
        }
        // This clamp is applied after the right one, so when all items fit inside the viewport the
        // list rests at the first item's left edge.
        if (leftIndex <= 0 && getChildCount() > 0) {
            target = Math.max(target, getChildAt(0).getLeft());
        }
        return target - scrollX;
    }

    private void stopMotion() {
        removeCallbacks(flingRunnable);
        removeCallbacks(alignRunnable);
        scroller.abortAnimation();
        flinging = false;
        aligning = false;
    }

    public boolean handleDown(MotionEvent e) {
        // A touch down stops any fling or alignment so the finger takes over.
        stopMotion();
        return true;
    }

    /**
     * vx is positive for a fling towards later items; the list travels half the velocity in
     * pixels.
     */
    public boolean handleFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // FlingRunnable reads the last child, so an empty list does not fling.
        if (getChildCount() == 0) {
            return false;
        }
        stopMotion();
        scroller.fling(getScrollX(), 0, (int) vx, 0, 0, (int) (vx / 2), 0, 0);
        // This flag keeps dispatchTouchEvent from starting an align on the same up event.
        flinging = true;
        flingRunnable = new FlingRunnable(this);
        post(flingRunnable);
        return true;
    }

    /**
     * Scrolls to an item edge: the next one when forward is true, the previous one when false,
     * the nearest when null, never past either end of the data.
     */
    public void startAutoAlign(Boolean forward, boolean animate) {
        if (getChildCount() == 0) {
            return;
        }
        int scrollX = getScrollX();
        View first = getChildAt(getLeftVisibleChild());
        // This is how far the viewport's left edge lies inside the first visible child. Zero or
        // less means it is already at or before that child's left edge.
        int offset = scrollX - first.getLeft();
        int target;
        if (offset <= 0) {
            target = first.getLeft();
        } else if (forward == null) {
            // Rounds to the nearer edge: with a width of 200, an offset of 120 snaps to the right
            // edge.
            target = offset < first.getWidth() / 2 ? first.getLeft() : first.getRight();
        } else {
            target = forward.booleanValue() ? first.getRight() : first.getLeft();
        }
        int dx = clampScroll(target - scrollX);
        // Already on an edge, so the settled item is recorded at once.
        if (dx == 0) {
            aligning = false;
            updateFirstItem(getFirstVisibleItem());
        } else if (animate) {
            scroller.startScroll(scrollX, 0, dx, 0);
            aligning = true;
            alignRunnable = new AutoAlignRunnable(this);
            post(alignRunnable);
        } else {
            // Without animation the scroll and relayout happen immediately.
            scrollBy(dx, 0);
            doLayout(true);
            updateFirstItem(getFirstVisibleItem());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first for item clicks; the detector still sees every event.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        // A drag released without a fling settles on the nearest item edge.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // ACTION_MASK drops the pointer index bits.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging && !aligning) {
            startAutoAlign(null, true);
        }
        return handled;
    }
}
