/*
 * Runnable that tells the refresh listener's news list, through onRefreshComplete, that the
 * refresh has finished.
 */
package unnamed;

class RefreshCompleteRunnable implements Runnable {
    RefreshCompleteRunnable(NewsListRefreshListener newsListRefreshListener) {
        owner = newsListRefreshListener;
    }

    @Override
    public void run() {
        owner.newsList.onRefreshComplete();
    }

    final NewsListRefreshListener owner;
}
