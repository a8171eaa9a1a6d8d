package unnamed;

import android.widget.ListView;

import com.wellatro.financing.ui.widgets.NewsListView;

/**
 * Runnable that jumps the inner ListView, without animation, to NewsListView.getFeedbackPosition.
 */
public class ScrollToSelectionRunnable implements Runnable {
    public ScrollToSelectionRunnable(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void run() {
        ((ListView) newsList.getRefreshableView()).setSelection(NewsListView.getFeedbackPosition(newsList));
    }

    final NewsListView newsList;
}
