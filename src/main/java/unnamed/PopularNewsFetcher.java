package unnamed;

import java.util.LinkedList;

public class PopularNewsFetcher extends NewsListLoaderBase {
    final static String TAG = PopularNewsFetcher.class.getName();

    /**
     * initiate the asynchronous request to fetch the news items
     *
     * @param start the starting offset of this fetch
     */
    @Override
    protected void fetchPage(int start, int count, boolean cache) {
        NewsListRequest task = new NewsListRequest(responseHandler);
        // The end index is start + count. For example, start 0 with count 20 asks for 0 to 20.
        task.requestBestNews(start, start + count, true, true, cache);
        task.dispatch();
        Logger.d(TAG, "**Fetch popular news api called");

    }

    /***
     * Called by the base class when a fetch completes.
     *
     * @param task the task triggered by the fetch action
     */
    @Override
    protected void onResponse(Task task) {
        super.onResponse(task);
        Logger.d(TAG, "***Fetch popular news list completed.");
        // Only a response with data replaces the in-memory and saved popular news.
        if (hasData) {
            AppState.getInstance().bestNewsList = items;
            AppState.getInstance().saveBestNews();
            CacheUtils.markPopularNewsSaved();
        }
    }

    public PopularNewsFetcher() {

    }

    /***
     * Starts the fetch, and registers a listener to notify the completion of the fetch
     *
     * @param lnr the listener
     * @param alist the news already loaded, or null
     */
    @Override
    public void start(FetchCompleteListener lnr, LinkedList alist) {
        listener = lnr;
        items = alist;
        // A null list takes the cache path. An existing list, even an empty one, is kept, and only
        // the first 50 items are refetched when stale.
        if (items == null) {
            fetchIfEmpty();
        } else {
            endPos = items.size();
            if (CacheUtils.needsPopularNewsRefresh()) {
                fetchRange(0, 50);
            }
        }
    }

    /***
     * Uses the popular news kept in memory if present, otherwise loads them in the background
     */
    public void fetchIfEmpty() {
        items = AppState.getInstance().bestNewsList;
        if (items != null && items.size() >= 1) {
            // Cached items are reported at once, and a stale cache is then refetched.
            if (listener != null) {
                listener.onFetchComplete(0, true, -1);
                Logger.e(TAG, "fetch complete called.");
            }

            if (CacheUtils.needsPopularNewsRefresh()) {
                Logger.info(TAG, "** auto update popular news triggered");
                fetchPage(0, PAGE_SIZE, true);
            }

        } else {
            /* we will load the cache in a background thread and then refresh */
            (new CacheLoadTask(this)).execute();
        } // end if items exist
    }
}
