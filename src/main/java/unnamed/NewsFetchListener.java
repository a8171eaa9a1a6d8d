/*
 * Handles the end of a NewsListLoaderBase fetch task. It stamps lastFetchTime, clears the host's
 * loading flag, and then passes the task to host.onResponse on result code 0 or reports failure
 * with the communication error string. A cancel reports failure with no message.
 */
package unnamed;

import com.wellatro.financing.R;

import java.util.Date;

class NewsFetchListener implements TaskListener {
    final NewsListLoaderBase host;
    NewsFetchListener(NewsListLoaderBase h) {
        host = h;
    }

    @Override
    public void onChildFinished(Task task) {

    }

    @Override
    public void onFinished(Task task) {
        java.util.Date date = new java.util.Date();
        host.lastFetchTime = (date.getTime());
        int code = task.getResult().getCode();
        // Cleared before any callback, so a listener reacting to the result can start another
        // load.
        host.loading = false;
        if (code == 0) {
            Logger.d(NewsListLoaderBase.TAG, "fetch news list success.");
            host.onResponse(task);
        } else {
            Logger.d(NewsListLoaderBase.TAG, "fetch news list failed.");
            if (host.listener != null) {
                Logger.d(NewsListLoaderBase.TAG,"onFetchCompleted called for failed case");
                // The failure report carries the host's current start offset, so the listener
                // knows which page failed.
                host.listener.onFetchComplete(host.start, false, R.string.communication_error);
            }
        }
    }

    @Override
    public void onCancel() {
        if (host.listener != null) {
            host.listener.onFetchComplete(host.start, false, -1);
        }
    }
}
