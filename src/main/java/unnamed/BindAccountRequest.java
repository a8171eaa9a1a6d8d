/*
 * Binds a third-party account token to the current user through user/binding-account and parses
 * the returned "channels" array in one of two shapes. bindAccount sets both the query parameters
 * and mode, so it must run before dispatch. Mode 0 parses Channel objects into channels, read
 * through getFriends; any other mode parses ChannelSummary objects into otherChannels.
 * enableAutoShare is separate and only writes a preference flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellatro.financing.HipuApplication;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountRequest extends BaseApi {

    /**
     * Filled only when mode is 0; stays null otherwise.
     */
    private LinkedList channels = null;
    /**
     * Filled only when mode is not 0; stays null otherwise.
     */
    private LinkedList otherChannels = null;

    private int mode = 0;       // get subscribed channels by default

    public BindAccountRequest(TaskListener listener) {
        this(listener, null);
    }

    public BindAccountRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/binding-account");
    }

    private void parseSubscribedChannels(JSONObject json) {
        if (json == null) {
            return;
        }

        // Created before the array is read, so a missing "channels" key leaves an empty list, and
        // a JSONException partway keeps the entries already added.
        channels = new LinkedList();

        try {
            JSONArray a = json.getJSONArray("channels");
            if (a != null) {
                for (int i = 0; i < a.length(); ++i) {
                    JSONObject c = a.getJSONObject(i);
                    Channel ch = Channel.fromJson(c);
                    if (ch != null) {
                        channels.add(ch);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindAccount(int mode, String token, String sid, long expires, int tokenFrom, int platform) {
        this.mode = mode;
        // Only the token is URL-encoded; sid and the numeric values are sent as given.
        request.putString("access_token", URLEncoder.encode(token));
        request.putString("sid", sid);
        request.putLong("expires_in", expires);
        request.putInt("token_from", tokenFrom);
        request.putInt("platform", platform);
    }

    // base class override
    @Override
    protected void parseResponse(JSONObject json) {
        if (mode == 0) {
            parseSubscribedChannels(json);
        } else {
            parseRecommendedChannels(json);
        }
    }

    /**
     * Same loop as parseSubscribedChannels, but it builds ChannelSummary items and skips entries
     * that fail to convert.
     */
    public void parseRecommendedChannels(JSONObject json) {
        if (json != null) {
            otherChannels = new LinkedList();

            try {
                JSONArray a = json.getJSONArray("channels");
                if (a != null) {
                    for (int i = 0; i < a.length(); ++i) {
                        JSONObject c = a.getJSONObject(i);
                        ChannelSummary cs = ChannelSummary.fromJson(c);
                        if (cs != null) {
                            otherChannels.add(cs);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public LinkedList getFriends() {
        return channels;
    }

    public LinkedList getOtherChannels() {
        return otherChannels;
    }

    /**
     * Sets "weiboAutoShare" in the private "hipu" preferences; commit writes the change
     * synchronously on the calling thread.
     */
    public void enableAutoShare() {
        SharedPreferences settings = HipuApplication.getInstance().getSharedPreferences("hipu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("weiboAutoShare", true);
        editor.commit();
    }
}
