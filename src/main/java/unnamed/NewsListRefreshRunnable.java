/*
 * Runnable that hands the given news list to NewsListView so that the list's pending question is
 * shown.
 */
package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

public class NewsListRefreshRunnable implements Runnable {
    public NewsListRefreshRunnable(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void run() {
        NewsListView.showPendingQuestion(newsList);
    }
    final NewsListView newsList;
}
