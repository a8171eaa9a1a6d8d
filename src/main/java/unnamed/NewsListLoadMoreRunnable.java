package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

/**
 * Runnable that shows the list's pending question popup through NewsListView.
 */
public class NewsListLoadMoreRunnable implements Runnable {
    public NewsListLoadMoreRunnable(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void run() {
        NewsListView.showQuestionPopup(newsList);
    }
    final NewsListView newsList;
}
