/*
 * Holds the paging state shared by news list loaders: the items list, the start and end positions
 * of the current request, and flags for loading, data received and end of records. Subclasses
 * implement fetchPage to send a request whose response reaches onResponse through the
 * responseHandler listener. fetchRange, refresh and loadNextPage set start and count before
 * calling fetchPage. onResponse replaces the list on a first-page response, otherwise appends
 * entries not already near the end, and then tells the listener.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class NewsListLoaderBase {
    protected static final String TAG = NewsListLoaderBase.class.getName();
    /**
     * Public and non-final, so this default page size is one value shared by all loaders.
     */
    public static int PAGE_SIZE = 30;
    protected int count = PAGE_SIZE;
    /**
     * How many entries of the latest first page were not among the first PAGE_SIZE entries already
     * held.
     */
    protected int dedupCount = 0;
    /**
     * Size of items after the last merge, used as the start of the next page.
     */
    protected int endPos = 0;
    /**
     * Cleared before each request and set only when a response brings at least one item;
     * subclasses check it in their own onResponse.
     */
    protected boolean hasData = false;
    protected LinkedList<NewsItem> items = null;
    protected FetchCompleteListener listener = null;
    protected long lastFetchTime = 0;
    /**
     * Set when a request is sent; fetchRange and refresh return false while it is set.
     */
    protected boolean loading = false;
    protected boolean noMoreRecords = false;
    protected TaskListener responseHandler = new NewsFetchListener(this);
    protected int start = 0;

    // Replaces the list with the first page, counting entries not seen before.
    private void replaceItems(LinkedList<NewsItem> last) {
        dedupCount = 0;
        Iterator it = last.iterator();
        while (it.hasNext()) {
            NewsItem n = (NewsItem) it.next();
            boolean duplicate = false;
            int i = 0;
            // Only the first PAGE_SIZE slots are compared. A match is removed, so it cannot match
            // a second incoming entry. With 30 old and 30 new entries of which 25 match,
            // dedupCount ends at 5.
            while (i < items.size() && i < PAGE_SIZE) {
                if (n.equals((NewsItem) items.get(i))) {
                    duplicate = true;
                    items.remove(i);
                    i--;
                    break;
                }
                i++;
            }
            if (!duplicate) {
                dedupCount++;
            }
        }
        // All old entries are dropped, so the list ends up holding exactly the new page.
        items.clear();
        items.addAll(last);
        endPos = items.size();
    }

    protected abstract void fetchPage(int start, int count, boolean localOnly);

    protected void onResponse(Task finishedTask) {
        NewsListRequest task = (NewsListRequest) finishedTask;
        // On failure the list and noMoreRecords stay unchanged, and the listener gets success
        // false.
        if (!task.getResponse().isSuccess()) {
            Logger.d(TAG, "api failed. mStart =" + start);
            if (listener != null) {
                listener.onFetchComplete(start, false, -1);
            }
        } else {
            LinkedList<NewsItem> last = task.getNewsList();
            if (last == null || last.size() < 1) {
                // An empty page marks the end. This blocks later non-zero fetchRange and
                // loadNextPage calls until a first-page fetch or a refresh resets it.
                noMoreRecords = true;
                Logger.d(TAG, "empty result. mStart =" + start);
                if (listener != null) {
                    listener.onFetchComplete(start, true, -1);
                }
            } else {
                if (items == null) {
                    items = new LinkedList();
                }
                hasData = true;
                int end;
                // start is the value set by the fetchRange or refresh that sent this request. Both
                // refuse to run while loading, so it still matches this response.
                if (start == 0) {
                    replaceItems(last);
                } else {
                    end = items.size();
                    // Appends items whose id is not among the last 60 entries.
                    Iterator it = last.iterator();
                    while (it.hasNext()) {
                        NewsItem n = (NewsItem) it.next();
                        boolean duplicate = false;
                        // Checks the window from end - 60 up to end - 1; with 100 items, indexes
                        // 40 to 99 are checked.
                        for (int i = end - 60 < 0 ? 0 : end - 60; i < end; i++) {
                            if (n.docId.equals(items.get(i).docId)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            items.add(n);
                        }
                    }
                    // endPos moves past the appended entries, ready for the next loadNextPage.
                    endPos = items.size();
                }
                Logger.d(TAG, "has result. mStart =" + start + " mEndPos = " + endPos);
                if (listener != null) {
                    listener.onFetchComplete(start, true, -1);
                } else {
                    Logger.d(TAG, "the fetch listener is null");
                }
            }
        }
    }

    public void setListener(FetchCompleteListener listener) {
        this.listener = listener;
    }

    public abstract void start(FetchCompleteListener fetchCompleteListener, LinkedList<NewsItem> linkedList);

    public boolean loadNextPage() {
        if (noMoreRecords) {
            return false;
        }
        if (items != null) {
            endPos = items.size();
        } else {
            endPos = 0;
        }
        Logger.d(TAG, "fetch next page news list called");
        // fetchRange returns false while a request is in flight, and that result is passed on.
        return fetchRange(endPos, PAGE_SIZE);
    }

    /**
     * Unlike fetchRange, this always clears noMoreRecords, always asks with localOnly false, and
     * takes a count that can differ from PAGE_SIZE.
     */
    public boolean refresh(int count) {
        Logger.d(TAG, "manual refresh news list called, count =" + count);
        if (loading) {
            return false;
        }
        dedupCount = 0;
        noMoreRecords = false;
        start = 0;
        this.count = count;
        Logger.d(TAG, "fetch News List called, going to fetch from server.");
        hasData = false;
        fetchPage(0, count, false);
        loading = true;
        return true;
    }

    public boolean fetchRange(int start, int count) {
        Logger.d(TAG, "fetch News List called, start =" + start);
        if (loading) {
            return false;
        }
        if (start != 0 && this.noMoreRecords) {
            Logger.d(TAG, "** start!=0 && mbNoMoreRecord = true, skip fetch News list");
            return false;
        }
        // Starting over from 0 clears the end-of-records mark and the new-entry count.
        if (start == 0) {
            this.dedupCount = 0;
            this.noMoreRecords = false;
        }
        this.start = start;
        this.count = count;
        Logger.d(TAG, "fetch News List called, going to fetch from server.");
        this.hasData = false;
        fetchPage(start, count, true);
        this.loading = true;
        return true;
    }

    public void onPageLoaded() {
    }

    public int getDedupCount() {
        return dedupCount;
    }

    public LinkedList<NewsItem> getItems() {
        // Creates the list on first access so callers never get null. The new list is kept, and
        // later merges write into it.
        if (items == null) {
            items = new LinkedList();
        }
        return items;
    }

    public boolean isEmpty() {
        return items == null || items.size() < 1;
    }

    public boolean isNoMoreRecords() {
        return noMoreRecords;
    }

    protected void notifyListener() {
        if (listener != null) {
           // Notification is posted to the main thread through NotifyCompletedTask rather than
           // called directly.
           HipuApplication.getInstance().runOnMainThread(new NotifyCompletedTask(this));
        }
    }
}
