/*
 * Maps an integer source type to a news list loader. Types 1, 4, 6, 8 and 9 need no arguments, and
 * types 0, 3 and 7 read channel, keyword or source strings from the Bundle. Type 5, an unknown
 * type, or a null Bundle for 0, 3 or 7 yields null.
 */
package unnamed;

import android.os.Bundle;

public class NewsFetcherFactory {
    public static NewsListLoaderBase create(int type, Bundle params) {
        NewsListLoaderBase f = null;
        if (type == 1) {
            f = new PopularNewsFetcher();
        } else if (type == 0) {
            if (params != null) {
                // Bundle.getString returns null for a missing key, and that null goes to the
                // loader's constructor.
                String channelId = params.getString("channelid");
                f = new ChannelListLoader( channelId);
            }
        } else if (type == 8) {
            f = new NewsListLoader();
        } else if (type == 9) {
            f = new ChannelNewsFetcher();
        } else if (type == 3) {
            if (params != null) {
                String keywords = params.getString("keywords");
                String wordId = params.getString("wordId");
                String keywordType = params.getString("keywordtype");
                String channelId = params.getString("channelid");
                f = new ChannelNewsLoader(channelId, wordId, keywords, keywordType);
            }
        } else if (type == 7) {
            if (params != null) {
                String sourceName = params.getString("sourcename");
                f = new SourceNewsFetcher(sourceName);
            }
        } else if (type == 5) {
            // no loader for this type
        } else if (type == 6) {
            f = new EmptyNewsFetcher();
        } else if (type == 4) {
            f = new HotNewsLoader();
        }

        return f;
    }
}
