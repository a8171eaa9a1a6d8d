/*
 * Asks config/client-version for the latest client version, sending fixed type and appid
 * parameters, and keeps the parsed VersionInfo for getLatestVersion.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVersionApi extends BaseApi {
    private VersionInfo latestVersion = null;

    public ClientVersionApi(TaskListener listener) {
        this(listener, null);
    }

    public ClientVersionApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("config/client-version");

        request.putString("type", "android");
        request.putString("appid", "financing");
    }

    /**
     * Reads result.latest_version. If the reply is null or either object is missing, latestVersion
     * keeps its previous value, which is null on a fresh instance.
     */
    @Override
    protected void parseResponse(JSONObject response) {
        if (response != null) {
            try {
                JSONObject result = response.getJSONObject("result");
                latestVersion = VersionInfo.fromJson(result.getJSONObject("latest_version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

}
