/*
 * Request with no listener or parent that discards its response and sets no request itself.
 */
package unnamed;

import org.json.JSONObject;

public class SilentResponseApi extends BaseApi {

    protected SilentResponseApi() {
        super(null, null);
    }

    @Override
    protected void parseResponse(JSONObject message) {
        // do nothing
    }

}
