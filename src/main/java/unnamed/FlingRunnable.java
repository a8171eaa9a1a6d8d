/*
 * Runs one frame of a fling on HorizontalListView and reposts itself while the scroller has
 * distance left. Each frame either stops the fling at an edge, scrolls by the scroller's next step
 * and lays out again, or, once the scroller is spent, ends the fling and hands over to
 * auto-alignment.
 */
package unnamed;

import android.os.Build;

import com.wellatro.financing.ui.widgets.HorizontalListView;

public class FlingRunnable implements Runnable {
    final HorizontalListView listView;
    private int flingOffset;

    public FlingRunnable(HorizontalListView listView) {
        this.listView = listView;
        flingOffset = 0;
    }

    @Override
    public void run() {
        if (null != listView) {
            int right = listView.getScrollX() + listView.viewWidth;
            // The fling stops at an edge when the first item is at the left with scrollX below 0,
            // or when the last adapter item is shown with the last child's right edge inside the
            // view. Alignment then starts with no direction.
            if ((listView.leftIndex <= 0
                    && listView.getLeftVisibleChild() == 0 && listView
                    .getScrollX() < 0)
                    || (listView.getChildAt(
                    listView.getChildCount() - 1).getRight() <= right
                    && listView.rightIndex >= listView.adapter
                    .getCount() && listView.getChildCount() - 1 == listView
                    .getRightVisibleChild())) {

                listView.scroller.abortAnimation();
                listView.flinging = false;

                listView.doLayout(true);
                listView.startAutoAlign(null, true);

            } else if (listView.scroller.computeScrollOffset()) {
                if (Build.VERSION.SDK_INT >= 14) {
                    listView.postDelayed(this, 20);
                } else {
                    listView.postDelayed(this, 1);
                }
                int offset = listView.scroller.getScrollByX();

                // clamp IF scrollby a very big value at one time
                if (listView.getLayoutParams().height < 100) {
                    // When the layout height is under 100, positive steps are capped: a step of
                    // 250 becomes 100, while -250 passes through unchanged.
                    offset = (offset > 0) ? Math.min(offset, 100) : offset;
                }

                HorizontalListView.log(listView, HorizontalListView.TAG, "onFling: scrollBy dx=" +
                        offset);
                if (offset != 0) {
                    listView.scrollBy(offset, 0);
                    listView.doLayout(true);
                }
            } else {
                listView.flinging = false;
                listView.doLayout(true);
                // The direction of the last drag is handed to the alignment.
                listView.startAutoAlign(listView.scrollForward, true);
            }
        }
    }
}
