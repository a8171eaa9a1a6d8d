/*
 * Loads the hot news list, kept in AppState.hotNewsList. start adopts a supplied list or calls
 * loadOrFetch. loadOrFetch reports completion at once when AppState already holds items, and
 * otherwise runs HotNewsFetchTask. onResponse writes fresh data back to AppState and saves it.
 */
package unnamed;

import java.util.LinkedList;

public class HotNewsLoader extends NewsListLoaderBase {
    static final String TAG = HotNewsLoader.class.getName();

    protected void fetchPage(int start, int count, boolean localOnly) {
        NewsListRequest request = new NewsListRequest(responseHandler);
        request.requestHotChannelNews(start, start + count, true, true, localOnly);
        request.dispatch();
        Logger.d(TAG, "**Fetch Hot news api called");
    }

    protected void onResponse(Task finishedTask) {
        super.onResponse(finishedTask);
        Logger.d(TAG, "***Fetch popular news list completed.");
        if (hasData) {
            // Storing, saving and marking happen only when the response held items.
            AppState.getInstance().hotNewsList = items;
            AppState.getInstance().saveHotNews();
            CacheUtils.markHotNewsSaved();
        }
    }

    public void start(FetchCompleteListener listener, LinkedList<NewsItem> items) {
        this.listener = listener;
        this.items = items;
        if (this.items == null) {
            loadOrFetch();
            return;
        }
        this.endPos = this.items.size();
    }

    public void loadOrFetch() {
        items = AppState.getInstance().hotNewsList;
        if (items == null || items.size() < 1) {
            new HotNewsFetchTask(this).execute(new Void[0]);
        } else if (listener != null) {
            // Reports start 0 and success, as onResponse does after a successful fetch, without
            // sending any request.
            listener.onFetchComplete(0, true, -1);
            Logger.e(TAG, "fetch complete called.");
        }
    }
}
