/*
 * Reports a successful fetch from offset 0 with no error message; the owner's listener must be set
 * before this runs.
 */
package unnamed;

class NotifyCompletedTask implements Runnable {
    final NewsListLoaderBase owner;
    NotifyCompletedTask(NewsListLoaderBase owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.listener.onFetchComplete(0, true, -1);
    }
}
