/*
 * Posts a caller-supplied channel order string to channel/set-order, compressed, and parses the
 * user's channel list from the reply. setOrderBody must be called before the request runs. Nothing
 * here builds or checks the body's format.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a caller-built channel order body.
 */
public class SetChannelOrderApi extends BaseApi {
    private static final String TAG = SetChannelOrderApi.class.getName();

    String orderBody = null;
    LinkedList userChannels = null;

    public SetChannelOrderApi(TaskListener listener) {
        this(listener, null);
    }

    public SetChannelOrderApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("channel/set-order");
        post = true;
        request.setMethod("POST");
        request.setCompress(true);
    }

    /**
     * A null or empty orderBody writes nothing to the stream. The string is converted with
     * getBytes, which uses the platform default charset.
     */
    @Override
    protected void writeBody(OutputStream os) {
        if (!TextUtils.isEmpty(orderBody)) {
            writeBytes(os, orderBody.getBytes());
        }
    }

    /**
     * Rebuilds userChannels from user_channels in server order. A missing key is logged and leaves
     * userChannels as it was.
     */
    @Override
    protected void parseResponse(JSONObject message) {
        if (message != null) {
            try {
                final JSONArray channelsArray = message.getJSONArray("user_channels");
                final int count = channelsArray != null ? channelsArray.length() : 0;

                userChannels = new LinkedList();
                for (int index = 0; index < count; index++) {
                    userChannels.add(Channel.fromJson((JSONObject) channelsArray.get(index)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Logger.warn(TAG, "parse user channels failed");
            }
        }
    }

    public void setOrderBody(String body) {
        orderBody = body;
    }

    public LinkedList getUserChannels() {
        return userChannels;
    }

}
