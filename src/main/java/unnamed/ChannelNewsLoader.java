/*
 * Loads news for a keyword-defined channel, identified by type, category, title and source rather
 * than by an id. start keeps a supplied non-empty list as is and otherwise requests the first page
 * through fetchRange. Its NewsListRequest reports back to the shared responseHandler.
 */
package unnamed;

import java.util.LinkedList;

public class ChannelNewsLoader extends NewsListLoaderBase {
    private String category = null;
    private String channelType = null;
    private String source = null;
    private String title = null;

    public ChannelNewsLoader(String type, String category, String title, String source) {
        channelType = type;
        this.title = title;
        this.category = category;
        this.source = source;
    }

    protected void fetchPage(int start, int count, boolean localOnly) {
        NewsListRequest request = new NewsListRequest(responseHandler);
        request.requestKeywordNews(channelType, category, title, source, start, start + count, true, true, localOnly);
        request.dispatch();
    }

    public void start(FetchCompleteListener listener, LinkedList<NewsItem> items) {
        this.listener = listener;
        this.items = items;
        // fetchRange marks the loader as loading, so a second start during the fetch requests
        // nothing.
        if (this.items == null || this.items.size() < 1) {
            fetchRange(0, NewsListLoaderBase.PAGE_SIZE);
        }
    }
}
