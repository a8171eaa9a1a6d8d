/*
 * Runnable that, once posted or run, asks NewsListView to show the given list's pending question.
 */
package unnamed;

import com.wellatro.financing.ui.widgets.NewsListView;

public class NewsListLoadRunnable implements Runnable {
    public NewsListLoadRunnable(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void run() {
        NewsListView.showPendingQuestion(newsList);
    }
    final NewsListView newsList;
}
