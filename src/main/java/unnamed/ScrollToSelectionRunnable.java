/*
 * Runnable that scrolls the news list's inner list view to the feedback position that NewsListView
 * reports for that list.
 */
package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

public class ScrollToSelectionRunnable implements Runnable {
    public ScrollToSelectionRunnable(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void run() {
        newsList.getRefreshableView().setSelection(NewsListView.getFeedbackPosition(newsList));
    }

    final NewsListView newsList;
}
