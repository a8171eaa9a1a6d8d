/*
 * Fetches a list of channels from one of four endpoints chosen by index and parses them into
 * Channel objects.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendChannelsApi extends BaseApi {
    private static final String TAG = RecommendChannelsApi.class.getName();

    LinkedList channels = null;
    private int endpointIndex = 0;
    /**
     * Indexed by the constructor's index, so only 0 to 3 are valid. Any other index throws
     * ArrayIndexOutOfBoundsException when the request is built.
     */
    String[] endpoints = new String[] { "channel/recommend-channel", "channel/most-popular-channel",
            "home/channel-for-weibo", "appx/channel-guidance" };
    private String position = null;

    /**
     * position is sent only for index 0 (channel/recommend-channel) with a non-null pushChannelId.
     * The delegate constructor has already built the request by this point.
     */
    public RecommendChannelsApi(TaskListener listener, int index, String pushChannelId) {
        this(listener, null, index);
        this.endpointIndex = index;
        if (pushChannelId != null && index == 0) {
            request.putString("position", pushChannelId);
        }
    }

    public RecommendChannelsApi(TaskListener listener, CompositeRequest parent, int index) {
        super(listener, parent);
        request = new ApiRequest(endpoints[index]);
    }

    @Override
    protected void parseResponse(JSONObject response) {
        // channels is reset before parsing, so a reply without channels gives an empty list rather
        // than null. Null Channel results are skipped.
        channels = new LinkedList();

        try {
            JSONArray channelArray = response.getJSONArray("channels");
            for (int i = 0; i < channelArray.length(); i++) {
                Channel ch = Channel.fromJson(channelArray.getJSONObject(i));
                if (ch != null)
                    channels.add(ch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public LinkedList getChannels() {
        return channels;
    }
}
