/*
 * Fetches recommended words for a channel from keyword/recommend-words as a UserPreference whose
 * docId is set to that channel id.
 */
package unnamed;

import org.json.JSONObject;

public class RecommendWordsApi extends BaseApi {

    String channelId = null;
    UserPreference recommendWords = null;

    public RecommendWordsApi(TaskListener listener) {
        this(listener, null);
    }

    public RecommendWordsApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("keyword/recommend-words");
    }

    @Override
    protected void parseResponse(JSONObject response) {
        recommendWords = UserPreference.fromJson(response);
        recommendWords.docId = channelId;
    }

    /**
     * Must be called before the request runs: it adds channel_id to the query, and parseResponse
     * copies the stored id into the result.
     */
    public void setChannelId(String id) {
        channelId = id;
        request.putString("channel_id", channelId);
    }

    public UserPreference getRecommendWords() {
        return recommendWords;
    }


}
