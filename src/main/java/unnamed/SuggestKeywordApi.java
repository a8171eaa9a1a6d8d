/*
 * Fetches keyword suggestions for a channel from channel/suggest-keyword and parses them into Word
 * objects.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestKeywordApi extends BaseApi {
    LinkedList words = null;

    public SuggestKeywordApi(TaskListener listener) {
        this(listener, null);
    }

    public SuggestKeywordApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("channel/suggest-keyword");
    }

    /**
     * Adds channel_id as given and the keyword URL-encoded with the platform default charset. A
     * null keyword makes the encode call throw.
     */
    public void setChannelKeyword(String channelID, String keyword) {
        request.putString("channel_id", channelID);
        request.putString("word", URLEncoder.encode(keyword));
    }

    @Override
    protected void parseResponse(JSONObject message) {
        // words is rebuilt only after the words array is found, so a null reply or missing key
        // keeps the earlier value. Entries that parse to null are skipped.
        if (message != null) {
            try {
                final JSONArray wordsArray = message.getJSONArray("words");
                words = new LinkedList();
                for (int i = 0; i < wordsArray.length(); i++) {
                    Word w = Word.fromJson(wordsArray.getJSONObject(i));

                    if (w != null) {
                        words.add(w);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public LinkedList getWords() {
        return words;
    }

}
