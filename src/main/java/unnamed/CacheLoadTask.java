/*
 * Loads the popular news for PopularNewsFetcher off the main thread. doInBackground takes the list
 * from AppState, asking AppState to load its stored copy when the list is missing or empty, and
 * puts it into the owner's items. onPostExecute then either notifies the listener and refreshes
 * stale data, or starts a network fetch when nothing was found.
 */
package unnamed;

import android.os.AsyncTask;

class CacheLoadTask extends AsyncTask<Void, Void, Void> {
    final PopularNewsFetcher owner;

    CacheLoadTask(PopularNewsFetcher fetcher) {
        owner = fetcher;
    }

    @Override
    protected Void doInBackground(Void... params) {
        owner.items = AppState.getInstance().bestNewsList;
        if (owner.items == null || owner.items.size() < 1) {
            AppState.getInstance().loadBestNews();
            owner.items = AppState.getInstance().bestNewsList;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        if (owner.items != null && owner.items.size() >= 1) {
            owner.notifyListener();
            if (CacheUtils.needsPopularNewsRefresh()) {
                Logger.info(PopularNewsFetcher.TAG,
                        "** auto update popular news triggered");
                owner.fetchPage(0, NewsListLoaderBase.PAGE_SIZE, true);
            }
        } else {
            // Nothing was cached, so the first page comes from the network using the owner's
            // count.
            owner.fetchPage(0, owner.count, true);
        }
    }
}
