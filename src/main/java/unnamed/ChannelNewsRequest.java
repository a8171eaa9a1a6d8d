/*
 * Builds GET URLs for three channel news list endpoints (best, hot and a named channel) and
 * fetches them through the base request. On a successful reply, onResponse turns the "result"
 * array into NewsItem objects in newsList, which callers read with getNewsList after fetch returns
 * true. Every URL carries cstart and cend paging values, a fixed set of requested fields and a
 * version parameter.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNewsRequest extends BaseApiRequest {
    static final String TAG = ChannelNewsRequest.class.getName();

    /**
     * Null until the first parsed reply. If "result" is missing, the previous value stays; if an
     * element fails to parse, the list keeps the items read before the error.
     */
    LinkedList newsList = null;
    
    public LinkedList getNewsList() {
    	return newsList;
    }
    
    @Override
    protected void onResponse(JSONObject json) {
    	if (json != null) {
            try {
                JSONArray result = json.getJSONArray("result");
                newsList = new LinkedList();
                for (int i = 0; i < result.length(); i++) {
                	NewsItem news = NewsItem.fromJson(result.getJSONObject(i));
                	newsList.add(news);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.info(TAG,
                        "parse get channel news list json result failed");
            }
    	}
        
    }
    
    /**
     * Both values are sent verbatim: fetchBestChannel(10, 20) produces ?cstart=10&cend=20, so
     * count reaches the server as cend.
     */
    public boolean fetchBestChannel(int start, int count) {
        String str1 = "?cstart=" + start;
        String str2 = "&cend=" + count;
        String myApiString = "http://api.newsapp.example:80/Website/" + "channel/news-list-for-best-channel";
        final StringBuilder ub = new StringBuilder(myApiString + str1 + str2);
        // Each wanted field is sent as its own repeated fields= parameter.
        ub.append("&cover_image=true&fields=docid&fields=category"
                + "&fields=date&fields=image&fields=image_urls&fields"
                + "=keyword_selected&fields=like&fields=source&fields=title&fields=url"
                + "&fields=summary&fields=comment_count&image_list=true");
        ub.append("&version=" + "010804");

        String url = ub.toString();
        Logger.d(TAG, "url:\n" + url);
        return fetch(url);

    }
    
    public boolean fetchChannel(int start, int count, String channelId) {
        String str1 = "?cstart=" + start;
        String str2 = "&cend=" + count;
        String myApiString = "http://api.newsapp.example:80/Website/" + "channel/news-list-for-channel";
        final StringBuilder ub = new StringBuilder(myApiString + str1 + str2);
        // channelId is appended without escaping, so a null id is sent as "null", and only spaces
        // are later escaped by openConnection.
        ub.append("&channel_id=" + channelId);
        ub.append("&cover_image=true&fields=docid&fields=category"
                + "&fields=date&fields=image&fields=image_urls&fields"
                + "=keyword_selected&fields=like&fields=source&fields=title&fields=url"
                + "&fields=summary&fields=comment_count&image_list=true");
        ub.append("&version=" + "010804");

        String url = ub.toString();
        Logger.d(TAG, "url:\n" + url);
        return fetch(url);

    }
    /**
     * The same parameters as the best-channel call, without a channel id.
     */
    public boolean fetchHotChannel(int start, int count) {
        String str1 = "?cstart=" + start;
        String str2 = "&cend=" + count;
        String myApiString = "http://api.newsapp.example:80/Website/" + "channel/news-list-for-hot-channel";
        final StringBuilder ub = new StringBuilder(myApiString + str1 + str2);
        ub.append("&cover_image=true&fields=docid&fields=category"
                + "&fields=date&fields=image&fields=image_urls&fields"
                + "=keyword_selected&fields=like&fields=source&fields=title&fields=url"
                + "&fields=summary&fields=comment_count&image_list=true");
        ub.append("&version=" + "010804");

        String url = ub.toString();
        Logger.d(TAG, "url:\n" + url);
        return fetch(url);

    }
}
