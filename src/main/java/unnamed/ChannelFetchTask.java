/*
 * Loads a channel's saved data off the main thread, then on the main thread sets up the owning
 * ChannelListLoader's item list from the channel's topWords and starts a fetch when needed.
 * doInBackground and onPostExecute only cast and forward to the typed helpers. The task reads and
 * writes the loader's channel, items and endPos fields directly.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.LinkedList;

class ChannelFetchTask extends AsyncTask {
    final ChannelListLoader owner;

    ChannelFetchTask(ChannelListLoader loader) {
        owner = loader;
    }

    /**
     * Runs on the background thread and does nothing when the loader has no channel.
     */
    protected Void doInBackgroundTask(Void... params) {
        if (owner.channel != null) {
            AppState.getInstance().getCurrentChannelData().restoreChannelData(owner.channel);
        }
        return null;
    }

    protected void applyResult(Void result) {
        AppState.getInstance().addRecent(owner.channel);
        // With no cached list, one new list is shared by the loader and the channel, so later
        // fetches fill both; then the first 50 entries are requested.
        if (owner.channel.topWords == null) {
            owner.items = new LinkedList();
            owner.channel.topWords = owner.items;
            owner.fetchRange(0, 50);
        } else {
            owner.items = owner.channel.topWords;
            owner.endPos = owner.items.size();
            // An empty or expired cached list triggers a page request with localOnly set. A
            // non-empty list is still shown at once below.
            if (owner.items.size() < 1 || owner.channel.isExpired()) {
                owner.fetchPage(0, NewsListLoaderBase.PAGE_SIZE, true);
            }
            if (owner.items.size() > 0) {
                owner.notifyListener();
            }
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
