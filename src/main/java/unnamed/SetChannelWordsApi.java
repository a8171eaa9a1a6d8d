/*
 * Saves a channel's liked and disliked words with a compressed POST to keyword/set-channel-words
 * and parses the updated preferences from the reply. setChannelWords supplies the channel id and
 * both lists, and writeBody serializes them. parseResponse sets the result's docId to the same
 * channel id.
 */
package unnamed;

import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetChannelWordsApi extends BaseApi {

    String channelId = null;
    UserPreference channelWords = null;
    ArrayList likedWords = null;
    ArrayList dislikedWords = null;

    public SetChannelWordsApi(TaskListener listener) {
        this(listener, null);
    }

    public SetChannelWordsApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("keyword/set-channel-words");
        setPost(true);
        request.setMethod("POST");
        request.setCompress(true);
    }

    /**
     * Both lists must be non-null and hold only Word objects, since size() is called and each
     * element is cast; empty lists give empty arrays. The body is {"channel_id": ...,
     * "liked_words": [...], "disliked_words": [...]}, with each element from Word.toJson.
     */
    @Override
    protected void writeBody(OutputStream os) {
        JSONObject jsonData = new JSONObject();
        JsonUtils.putString(jsonData, "channel_id", channelId);

        JSONArray wordArray = new JSONArray();
        for (int i = 0; i < likedWords.size(); i++) {
            wordArray.put(((Word)likedWords.get(i)).toJson());
        }
        try {
            jsonData.put("liked_words", wordArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray dislikedWordArray = new JSONArray();
        for (int i = 0; i < dislikedWords.size(); i++) {
            dislikedWordArray.put(((Word)dislikedWords.get(i)).toJson());
        }
        try {
            jsonData.put("disliked_words", dislikedWordArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeBytes(os, jsonData.toString().getBytes());

    }

    /**
     * Keeps references to the lists, not copies, so changes made to them before the body is
     * written are sent.
     */
    public void setChannelWords(String channId, ArrayList likedWordArray, ArrayList dislikedWordArray) {
        channelId = channId;
        likedWords = likedWordArray;
        dislikedWords = dislikedWordArray;
    }

    @Override
    protected void parseResponse(JSONObject message) {
        channelWords = UserPreference.fromJson(message);
        channelWords.docId = channelId;
    }
}
