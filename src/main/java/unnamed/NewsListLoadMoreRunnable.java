package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

/**
 * Runnable that dismisses the list's question popup through NewsListView.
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
