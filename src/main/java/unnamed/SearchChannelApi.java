/*
 * Searches channels by word through channel/search-channel and parses the matches into Channel
 * objects.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelApi extends BaseApi {
    LinkedList channels = null;

    public SearchChannelApi(TaskListener listener) {
        this(listener, null);
    }

    public SearchChannelApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("channel/search-channel");
    }

    @Override
    protected void parseResponse(JSONObject message) {
        // channels stays null, or keeps an earlier result, when the reply is null or has no
        // channels. Otherwise it is rebuilt, skipping null parses.
        if (message != null) {
            try {
                final JSONArray channelsArray = message.getJSONArray("channels");
                if (channelsArray != null) {
                    channels = new LinkedList();
                    for (int i = 0; i < channelsArray.length(); i++) {
                        Channel ch = Channel.fromJson(channelsArray.getJSONObject(i));

                        if (ch != null) {
                            channels.add(ch);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The word is URL-encoded with the one-argument encode, which uses the platform default
     * charset and throws NullPointerException on null.
     */
    public void setSearchWord(String word) {
        request.putString("word", URLEncoder.encode(word));
    }

    public LinkedList getChannels() {
        return channels;
    }


}
