/*
 * Asks appx/channel-recommendation for channels related to one channel id and parses the
 * "channels" array into Channel objects. setChannelId sets both the query parameter and the id
 * that getChannelId returns, so it must be called before dispatch.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendChannelsRequest extends BaseApi {

    private static final String TAG = RecommendChannelsRequest.class.getName();
    /**
     * Keeps the id that was sent, so a listener can match the result to its channel.
     */
    private String channelId = null;
    LinkedList channels = null;
    String path = "appx/channel-recommendation";

    public RecommendChannelsRequest(TaskListener listener) {
        this(listener, null);
    }

    public RecommendChannelsRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest(path);
    }

    // base class override
    @Override
    protected void parseResponse(JSONObject json) {
        // Created before parsing, so a missing "channels" key or a JSONException gives an empty or
        // partial list rather than null.
        channels = new LinkedList();

        try {
            JSONArray a = json.getJSONArray("channels");

            for (int i = 0; i < a.length(); ++i) {
                JSONObject c = a.getJSONObject(i);
                Channel ch = Channel.fromJson(c);
                // Entries that Channel.fromJson turns into null are skipped.
                if (ch != null) {
                    channels.add(ch);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setChannelId(String channelId) {
        request.putString("channel_id", channelId);
        this.channelId = channelId;
    }

    public LinkedList getChannels() {
        return channels;
    }

    public String getChannelId() {
        return channelId;
    }
}
