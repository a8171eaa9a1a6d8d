package unnamed;

class NotifyCompletedTask implements Runnable {
    final NewsListLoaderBase owner;
    NotifyCompletedTask(NewsListLoaderBase o) {
        owner = o;
    }
    @Override
    public void run() {
        owner.listener.onFetchComplete(0, true, -1);
    }
}
