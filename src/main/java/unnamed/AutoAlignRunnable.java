/*
 * Runs one frame of HorizontalListView's snap-into-place animation and reposts itself until the
 * list's scroller reports no distance left. Each active frame marks the list as aligning and
 * scrolls it by the scroller's next step. The final frame lays the list out, clears aligning,
 * records the first visible item and, when the list sits inside a vertical list, lets that parent
 * intercept touches again.
 */
package unnamed;

import android.os.Build;

import com.wellatro.financing.ui.widgets.HorizontalListView;

public class AutoAlignRunnable implements Runnable {
    final HorizontalListView listView;
    private int alignOffset;

    public AutoAlignRunnable(HorizontalListView listView) {
        this.listView = listView;
        alignOffset = 0;
    }

    @Override
    public void run() {
        if (null != listView) {
            if (listView.scroller.computeScrollOffset()) {
                if (Build.VERSION.SDK_INT >= 14) {
                    // Reposting before the step keeps the frame chain going, with 20 ms between
                    // frames on API 14 and later and 1 ms below that.
                    listView.postDelayed(this, 20);
                } else {
                    listView.postDelayed(this, 1);
                }
                listView.aligning = true;
                int offset = listView.scroller.getScrollByX();
                if (offset != 0) {
                    listView.scrollBy(offset, 0);
                    listView.doLayout(true);
                }
                HorizontalListView.log(listView, HorizontalListView.TAG, "Aligning...scrollBy dx=" + offset);
            } else {
                HorizontalListView.log(listView, HorizontalListView.TAG,
                        "AutoAlign DONE; Do layout now");
                listView.doLayout(true);

                listView.aligning = false;
                listView.updateFirstItem(listView.getFirstVisibleItem());

                if (listView.inListView) {
                    listView.getParent().requestDisallowInterceptTouchEvent(false); // enable listview scroll
                }
            }
        }
    }
}
