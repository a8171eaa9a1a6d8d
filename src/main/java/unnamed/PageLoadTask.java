package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

class PageLoadTask extends AsyncTask<Integer, Void, Void> {
    final ChannelNewsFetcher owner;

    LinkedList l = null;
    int start = 0;
    int count = NewsListLoaderBase.PAGE_SIZE;

    PageLoadTask(ChannelNewsFetcher u) {
        owner = u;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        start = params[0];
        count = params[1];
        l = NewsDatabase.getRecommendDocs(start, count);
        return null;
    }

    @Override
    protected void onPostExecute(final Void j) {
        owner.loadingMore = false;

        if (l == null || l.size() < 1) {
            owner.fetchRange(owner.endPos, NewsListLoaderBase.PAGE_SIZE);
        } else {
            if (owner.items == null) {
                owner.items = new LinkedList();
            }
            if (start == 0) {
                owner.items.clear();
            }
            owner.items.addAll(l);

            owner.endPos = owner.items.size();
        }

        if (l != null && l.size() > 0) {
            owner.notifyListener();
            l = null;
        }

    }
}
