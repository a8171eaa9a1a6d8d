/*
 * Keeps a HorizontalListView in step with its adapter. A data change rebuilds the list from the
 * item that was first visible, and invalidation resets the list and asks for a new layout.
 */
package unnamed;

import android.database.DataSetObserver;

import com.wellatro.financing.ui.widgets.HorizontalListView;

public class HorizontalListDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    public HorizontalListDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        HorizontalListView.log(listView, HorizontalListView.TAG,
                "dataOberver.onChanged");
        synchronized (listView) {
            listView.dataChanged = true;
        }
        listView.resetRequested = true;
        // Both indexes start at the old first visible item and the scroll offset returns to 0, so
        // the rebuilt layout begins where the user was.
        listView.leftIndex = listView.getFirstVisibleItem();
        listView.rightIndex = listView.leftIndex;
        HorizontalListView.log(listView, HorizontalListView.TAG,
                "dataObserver leftIndx=" + listView.leftIndex);
        listView.getLeftVisibleChild();
        listView.clearRecycledViews();
        listView.removeAllViewsInLayout();
        listView.scrollTo(0, 0);
        listView.doLayout(true);
    }

    @Override
    public void onInvalidated() {
        listView.reset();
        listView.invalidate();
        listView.requestLayout();
    }
}
