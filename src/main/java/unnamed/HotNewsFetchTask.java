/*
 * Fills a HotNewsLoader's items from AppState's shared hot news list. When that list is empty, it
 * calls AppState.loadHotNews off the main thread. Back on the main thread, it requests the first
 * page when still nothing is found. Otherwise it shows the cached list and, when CacheUtils
 * reports a refresh is due, also requests a fresh page.
 */
package unnamed;

import android.os.AsyncTask;

class HotNewsFetchTask extends AsyncTask {
    final HotNewsLoader owner;

    HotNewsFetchTask(HotNewsLoader loader) {
        owner = loader;
    }

    protected Void doInBackgroundTask(Void... params) {
        owner.items = AppState.getInstance().hotNewsList;
        // loadHotNews is called only when the shared list is missing or empty.
        if (owner.items == null || owner.items.size() < 1) {
            AppState.getInstance().loadHotNews();
            owner.items = AppState.getInstance().hotNewsList;
        }
        return null;
    }

    protected void applyResult(Void result) {
        if (owner.items == null || owner.items.size() < 1) {
            // owner.count is the size of the last request, PAGE_SIZE by default.
            owner.fetchPage(0, owner.count, true);
            return;
        }
        owner.notifyListener();
        if (CacheUtils.needsHotNewsRefresh()) {
            Logger.info(HotNewsLoader.TAG, "** auto triggle fetch hot news list happened");
            owner.fetchPage(0, NewsListLoaderBase.PAGE_SIZE, true);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundTask((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyResult((Void) result);
    }
}
