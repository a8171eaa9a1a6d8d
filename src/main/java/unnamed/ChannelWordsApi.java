/*
 * Fetches the word preferences of one channel from keyword/get-channel-words and returns them as a
 * UserPreference.
 */
package unnamed;

import org.json.JSONObject;

public class ChannelWordsApi extends BaseApi {

    String channelId = null;
    UserPreference channelWords = null;

    public ChannelWordsApi(TaskListener listener) {
        this(listener, null);
    }

    public ChannelWordsApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("keyword/get-channel-words");
    }

    @Override
    protected void parseResponse(JSONObject response) {
        channelWords = UserPreference.fromJson(response);
        channelWords.docId = channelId;
    }

    /**
     * Stores the id and adds it as the channel_id parameter. It must be called before the request
     * runs, because parseResponse sets the parsed result's docId to this stored id.
     */
    public void setChannelId(String id) {
        channelId = id;
        request.putString("channel_id", channelId);
    }

    public UserPreference getChannelWords() {
        return channelWords;
    }


}
