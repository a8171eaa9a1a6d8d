/*
 * Loads the user's favorite news. Pages are read from the local database through NewsPageFetchTask
 * first, falling back to a GetFavoriteRequest to the server when the database has none. A server
 * result that starts at 0 replaces the local copy; later pages are appended. loadingLocal and the
 * base class's loading flag together keep a second page load from starting while either read is
 * running.
 */
package unnamed;

import java.util.LinkedList;

public class NewsListLoader extends NewsListLoaderBase {
    /**
     * True while a NewsPageFetchTask is reading the database; NewsPageFetchTask clears it.
     */
    boolean loadingLocal = false;

    protected void fetchPage(int start, int count, boolean localOnly) {
        GetFavoriteRequest request = new GetFavoriteRequest(responseHandler);
        request.setQuery(start, start + count, "news");
        request.dispatch();
    }

    protected void onResponse(Task finishedTask) {
        // Replaces the base handler entirely, since this response comes from a favorites request
        // rather than a NewsListRequest.
        GetFavoriteRequest task = (GetFavoriteRequest) finishedTask;
        if (task.getResponse().getCode() == 0) {
            LinkedList<NewsItem> last = task.getFavorites();
            if (items == null) {
                items = new LinkedList();
            }
            if (last != null) {
                // A first-page response clears both the in-memory list and the stored favorites
                // before the new page is saved.
                if (start == 0) {
                    if (items != null) {
                        items.clear();
                    }
                    NewsDatabase.clearFavoriteDocs();
                }
                NewsDatabase.saveFavoriteDocs(last);
                items.addAll(last);
                endPos = items.size();
            }
            if (last == null || last.size() < 1) {
                noMoreRecords = true;
            }
        }
        // The listener is notified on every response, including failed ones.
        notifyListener();
    }

    public void start(FetchCompleteListener listener, LinkedList<NewsItem> items) {
        this.listener = listener;
        this.items = items;
        if (items == null || items.size() < 1) {
            loadFirstPage();
        }
    }

    public boolean loadNextPage() {
        if (noMoreRecords || loading || loadingLocal) {
            return false;
        }
        if (items != null) {
            endPos = items.size();
        } else {
            endPos = 0;
        }
        Logger.d(TAG, "fetch next page news list called");
        loadingLocal = true;
        new NewsPageFetchTask(this).execute(new Integer[]{Integer.valueOf(endPos), Integer.valueOf(PAGE_SIZE)});
        return true;
    }

    public void loadFirstPage() {
        // Unlike loadNextPage, this neither checks nor sets loadingLocal.
        new NewsPageFetchTask(this).execute(new Integer[]{Integer.valueOf(0), Integer.valueOf(PAGE_SIZE)});
    }
}
