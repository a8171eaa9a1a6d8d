package unnamed;

import java.util.LinkedList;

public class SourceNewsFetcher extends NewsListLoaderBase {
    String sourceName = null;

    public SourceNewsFetcher(String source) {
        sourceName = source;
    }

    /**
     * initiate the asynchronous request to fetch the news items
     *
     * @param start
     *            the starting offset of this fetch
     */
    @Override
    protected void fetchPage(int start, int count, boolean cache) {
        NewsListRequest task = new NewsListRequest(responseHandler);
        // Unlike PopularNewsFetcher, count is passed here as a count, not an end index.
        task.requestSourceNews(sourceName, start, count, true, true, cache);
        task.dispatch();
    }

	@Override
	public void start(FetchCompleteListener lnr, LinkedList alist) {
		listener = lnr;
        items = alist;
        // An existing non-empty list is reused without refetching.
        if (items == null || items.size() < 1) {
            fetchRange(0, PAGE_SIZE);
        }
	}


}
