/*
 * Requests appx/channel-exploration and turns the whole response into a ChannelGroup, keeping the
 * response text in its rawJson.
 */
package unnamed;

import org.json.JSONObject;

public class ChannelEvent extends BaseApi {
    private static final String TAG = ChannelEvent.class.getName();

    private String channelId = null;
    ChannelGroup channel = null;
    String path = "appx/channel-exploration";


    public ChannelEvent(TaskListener listener) {
        this(listener, null);
    }

    public ChannelEvent(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest(path);

    }

    // base class override
    @Override
    protected void parseResponse(JSONObject json) {
        // readStream calls parseResponse only with a parsed object, so json is not null here.
        channel = ChannelGroup.fromJson(json);
        // When fromJson returns null, getGroup returns null too.
        if (channel != null) {
            channel.rawJson = json.toString();
        }
    }

    public ChannelGroup getGroup() {
        return channel;
    }
}
