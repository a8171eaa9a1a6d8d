/*
 * Loader for a list with no data: fetchPage does nothing and noMoreRecords is set at construction,
 * so paging stops at once.
 */
package unnamed;

import java.util.LinkedList;

public class EmptyNewsFetcher extends NewsListLoaderBase {

    /**
     * nothing to fetch for an empty list
     */
    @Override
    protected void fetchPage(int start, int count, boolean refresh) {

    }

	@Override
	public void start(FetchCompleteListener lnr, LinkedList alist) {
		listener = lnr;
        items = alist;
	}

	public EmptyNewsFetcher() {
		noMoreRecords = true;
	}
}
