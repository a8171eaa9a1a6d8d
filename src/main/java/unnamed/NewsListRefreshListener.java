/*
 * Handles a pull-to-refresh on the news list. It stamps the header with the current abbreviated
 * date and time, logs an analytics event and asks the list's data source to reload one page of
 * PAGE_SIZE items.
 */
package unnamed;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.financing.ui.widgets.NewsListView;

public class NewsListRefreshListener implements PullToRefreshBase.OnRefreshListener {
    public NewsListRefreshListener(NewsListView newsList) {
        this.newsList = newsList;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(newsList.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // In night mode the header text is grey through ptr:ptrHeaderTextColor on the night list layout.

        Analytics.logEvent(newsList.getContext(), "refreshNewsList");
        // If the data source does not start a refresh, RefreshCompleteRunnable finishes the pull
        // after 600 ms. Otherwise the list is marked uninitialized and this listener leaves
        // completion to other code.
        if (!NewsListView.getDataSource(newsList).refresh(NewsListLoaderBase.PAGE_SIZE)) {
            newsList.postDelayed(new RefreshCompleteRunnable(this), 600);
        } else {
            NewsListView.setInitialized(newsList, false);
        }
    }
    final NewsListView newsList;
}
