/*
 * Pages a recommended-news list. PageLoadTask reads each page from NewsDatabase and falls back to
 * a GetLikeRequest server fetch when the database page is empty. Server results replace the stored
 * copy on the first page or extend it on later pages, and they are merged into items, skipping any
 * docId already held. The inherited start and endPos fields mark where the current fetch begins
 * and how many items are held, and loadingMore keeps database page loads from overlapping.
 */
package unnamed;

import java.util.LinkedList;

public class ChannelNewsFetcher extends NewsListLoaderBase {
    /**
     * Set by loadNextPage and cleared by PageLoadTask when its page arrives.
     */
    boolean loadingMore = false;

    /**
     * initiate the asynchronous request to fetch the news items
     *
     * @param start
     *            the starting offset of this fetch
     */
    @Override
    protected void fetchPage(int start, int count, boolean refresh) {
    	// The count argument is not used and PAGE_SIZE is always requested. The first page passes
    	// a null docId; later pages pass the docId of the last held item as the point to continue
    	// from.
    	GetLikeRequest task = new GetLikeRequest(responseHandler);
        String docId = null;
        if (start != 0 && items != null && items.size() > 0) {
            docId = ((NewsItem)items.getLast()).docId;
        }
        task.setLikeQuery(docId, PAGE_SIZE, "news", refresh);
        task.dispatch();
    }

    @Override
    protected void onResponse(Task task) {
        GetLikeRequest likeTask = (GetLikeRequest) task;
        int code = likeTask.getStatus().getCode();
        boolean succ = false;
        if (code == 0) {
            LinkedList list = likeTask.getLikes();
            if (items == null) {
                items = new LinkedList();
            }

            if (list != null) {
                // A first-page reply replaces both the in-memory list and the stored recommend
                // docs.
                if (start == 0) {
                    if (items != null) {
                        items.clear();
                    }

                    /* clear the database content */
                    NewsDatabase.clearRecommendDocs();
                }

                /* add the items to the database */
                NewsDatabase.saveRecommendDocs(list);

                /* add the items to the main list of items. */
                int count = items.size();
                // New items are checked only against the items held before this batch, because
                // count was taken before adding. Repeats inside the batch itself are all kept.
                for (Object o : list) {
                    NewsItem item = (NewsItem) o;
                    boolean duplicate = false;
                    for (int j = 0; j < count; j++) {
                        if (((NewsItem)items.get(j)).docId.equals(
                                item.docId)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        items.add(item);
                    }
                }

                // endPos counts every held item, so the next loadNextPage reads the database from
                // there.
                endPos = items.size();

            }

            // A null or empty reply marks the end, and loadNextPage then does nothing.
            if (list == null || list.size() < 1) {
                noMoreRecords = true;
            }

            succ = true;
        }

        // The listener gets the inherited start offset, with -1 for no error message.
        if (listener != null) {
            listener.onFetchComplete(start, succ, -1);
        }
    }

    /**
     * A supplied non-empty list is reused as is; only a missing or empty list triggers the first
     * load.
     */
    @Override
	public void start(FetchCompleteListener lnr, LinkedList alist) {
		listener = lnr;
        items = alist;
        if (items == null || items.size() < 1) {
            fetchFirstPage();
        }
	}

    /**
     * Returns false without loading when the end was reached or a load is already running;
     * otherwise it reads the next database page from endPos.
     */
    @Override
    public boolean loadNextPage() {
        boolean moreLoaded = false;
        if (noMoreRecords || loading || loadingMore) {
            moreLoaded = false;
        } else {
            moreLoaded = true;
            if (items != null) {
                endPos = items.size();
            } else {
                endPos = 0;
            }
            Logger.d(TAG,
                    "fetch next page news list called");
            loadingMore = true;
            (new PageLoadTask(this)).execute(endPos, PAGE_SIZE);
        } // end if we have no more records

        return moreLoaded;
    }

    /**
     * Reads database offset 0; PageLoadTask goes to the server if that page is empty.
     */
    public void fetchFirstPage() {
        (new PageLoadTask(this)).execute(0, PAGE_SIZE);
    }
}
