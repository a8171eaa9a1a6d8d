/*
 * Reads one page of saved favorites from NewsDatabase off the main thread for a NewsListLoader,
 * taking start and count as its two Integer parameters. On the main thread it clears the loader's
 * loadingLocal flag. It then either appends the rows and notifies the listener, or, when the
 * database returned nothing, asks the server for the range through fetchRange.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

class NewsPageFetchTask extends AsyncTask {
    final NewsListLoader owner;
    LinkedList<NewsItem> results = null;
    int start = 0;
    int count = NewsListLoaderBase.PAGE_SIZE;

    NewsPageFetchTask(NewsListLoader loader) {
        owner = loader;
    }

    protected Void doInBackgroundFetch(Integer... params) {
        // Expects exactly two parameters, start then count, as loadNextPage and loadFirstPage pass
        // them.
        start = params[0].intValue();
        count = params[1].intValue();
        results = NewsDatabase.getFavoriteDocs(start, count);
        return null;
    }

    // Falls back to the server when the local cache has nothing.
    protected void applyResult(Void result) {
        owner.loadingLocal = false;
        if (results == null || results.size() < 1) {
            // The server request starts at the loader's endPos, not at this task's start.
            owner.fetchRange(owner.endPos, NewsListLoaderBase.PAGE_SIZE);
        } else {
            if (owner.items == null) {
                owner.items = new LinkedList();
            }
            owner.items.addAll(results);
            owner.endPos = owner.items.size();
        }
        // No notification is sent here when the server was asked; the server response notifies
        // instead.
        if (results != null && results.size() > 0) {
            owner.notifyListener();
            results = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundFetch((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyResult((Void) result);
    }
}
