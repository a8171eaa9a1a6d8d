/*
 * Reads the server clock from config/systime-sync and converts it with DateUtils.serverTimeToLocal
 * for getServerTime.
 */
package unnamed;

import org.json.JSONObject;

public class SystimeSyncApi extends BaseApi {

    long serverTime = 0;

    public SystimeSyncApi(TaskListener listener) {
        this(listener, null);
    }

    public SystimeSyncApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("config/systime-sync");
    }

    @Override
    protected void parseResponse(JSONObject message) {
        if (message == null)
            return;

        long systime = JsonUtils.getLong(message, "systime", 0L);

        // A missing or non-positive systime is below 1 and leaves serverTime unchanged, which is 0
        // on a fresh instance.
        if (systime >= 1) {
            serverTime = DateUtils.serverTimeToLocal(systime);
        }
    }

    public long getServerTime() {
        return serverTime;
    }


}
