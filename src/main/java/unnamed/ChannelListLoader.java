/*
 * Loads the news list for one channel id, reusing the channel's cached topWords list as the
 * loader's items when AppState knows the channel. start chooses between adopting a supplied list
 * and launching ChannelFetchTask. Requests go through NewsListRequest with the shared
 * responseHandler. onResponse stamps the channel's update time and visit mark once data arrives.
 */
package unnamed;

import java.util.LinkedList;

public class ChannelListLoader extends NewsListLoaderBase {
    Channel channel = null;
    String channelId = null;

    public ChannelListLoader(String channelId) {
        this.channelId = channelId;
    }

    protected void fetchPage(int start, int count, boolean localOnly) {
        NewsListRequest request = new NewsListRequest(responseHandler);
        // Passes an end index rather than a count, so start 30 with count 30 becomes 30 and 60.
        request.requestChannelNews(channelId, start, start + count, true, true, localOnly);
        request.dispatch();
    }

    protected void onResponse(Task finishedTask) {
        super.onResponse(finishedTask);
        if (hasData && channel != null) {
            // Only a first-page load counts as an update; later pages only mark the channel
            // visited.
            if (start == 0) {
                channel.lastUpdate = System.currentTimeMillis();
            }
            channel.markVisited();
        }
    }

    public void start(FetchCompleteListener listener, LinkedList<NewsItem> items) {
        this.listener = listener;
        this.items = items;
        channel = AppState.getInstance().findChannel(channelId);
        // An unknown id gets a new Channel that is not added to AppState here, but is still put on
        // the recent list below.
        if (channel == null) {
            channel = new Channel();
            channel.id = channelId;
            if (this.items != null) {
                channel.topWords = this.items;
            }
        }
        // With no supplied list, the background task restores channel data and decides what to
        // fetch. Otherwise the channel's topWords takes precedence, so for a known channel the
        // passed list is replaced.
        if (items == null) {
            fetchChannelIfNeeded();
        } else {
            this.items = channel.topWords;
            if (this.items != null) {
                endPos = this.items.size();
            } else {
                channel.topWords = new LinkedList();
                this.items = channel.topWords;
                endPos = 0;
            }
        }
        AppState.getInstance().addRecent(channel);
    }

    // Drops recommendation entries at the first and fifth positions.
    public void onPageLoaded() {
        if (items != null && items.size() > 0) {
            if (((NewsItem) items.get(0)).docId.startsWith("recommend_channel")) {
                items.remove(0);
            }
            // If index 0 was removed above, index 4 now holds what was the sixth entry. The size
            // check needs at least six entries.
            if (items.size() > 5 && ((NewsItem) items.get(4)).docId.startsWith("recommend_channel")) {
                items.remove(4);
            }
        }
    }

    public void fetchChannelIfNeeded() {
        // Only a missing or empty list starts the task.
        if (items == null || items.size() < 1) {
            new ChannelFetchTask(this).execute(new Void[0]);
        }
    }
}
