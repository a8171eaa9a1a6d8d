/*
 * Reads one page of recommended docs from NewsDatabase off the main thread for ChannelNewsFetcher.
 * On the main thread it then either falls back to a network fetch when the page is empty, or
 * merges the page into the owner's items and notifies the listener. The owner's loadingMore flag
 * is cleared in both cases.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

class PageLoadTask extends AsyncTask<Integer, Void, Void> {
    final ChannelNewsFetcher owner;

    LinkedList page = null;
    int start = 0;
    int count = NewsListLoaderBase.PAGE_SIZE;

    PageLoadTask(ChannelNewsFetcher fetcher) {
        owner = fetcher;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // execute must be given the start offset first and the page size second.
        start = params[0];
        count = params[1];
        page = NewsDatabase.getRecommendDocs(start, count);
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        owner.loadingMore = false;

        if (page == null || page.size() < 1) {
            // An empty database page falls back to the server, continuing from the owner's endPos.
            owner.fetchRange(owner.endPos, NewsListLoaderBase.PAGE_SIZE);
        } else {
            if (owner.items == null) {
                owner.items = new LinkedList();
            }
            // A page from offset 0 replaces the list; later pages are appended without the docId
            // check that server replies get.
            if (start == 0) {
                owner.items.clear();
            }
            owner.items.addAll(page);

            // endPos becomes the new item count, where the next page starts.
            owner.endPos = owner.items.size();
        }

        if (page != null && page.size() > 0) {
            owner.notifyListener();
            page = null;
        }

    }
}
