/*
 * Fetches the third-party accounts bound to the user (user/get-binding-account, platform 1) and
 * turns each entry of the "tokens" array into an AccountInfo.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher extends BaseApi {

    /**
     * Stays null when the response has no "tokens"; a JSONException partway keeps the entries
     * already added.
     */
    LinkedList bindings = null;

    public ConfigFetcher(TaskListener listener) {
        this(listener, null);
    }

    public ConfigFetcher(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/get-binding-account");
        request.putInt("platform", 1);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        try {
            // json is not null here, since readStream passes only a parsed object.
            JSONArray ja = json.getJSONArray("tokens");
            bindings = new LinkedList();
            for (int i = 0; i < ja.length(); ++i) {
                JSONObject token = ja.getJSONObject(i);
                AccountInfo bind = new AccountInfo();
                bind.userId = JsonUtils.getString(token, "userid");
                // A missing token_from becomes -1, and expires_in is kept as a string.
                bind.tokenFrom = JsonUtils.getInt(token, "token_from", -1);
                bind.accessToken = JsonUtils.getString(token, "access_token");
                bind.expiresIn = JsonUtils.getString(token, "expires_in");
                bind.username = JsonUtils.getString(token, "username");
                bindings.add(bind);
            }
        } catch (JSONException e) {

        }
    }

    public LinkedList getEntries() {
        return bindings;
    }
}
