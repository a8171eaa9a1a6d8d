/*
 * Request with no listener or parent, no request set, and its response discarded.
 */
package unnamed;

import org.json.JSONObject;

public class SilentResultApi extends BaseApi {

    protected SilentResultApi() {
        super(null, null);
    }

    @Override
    protected void parseResponse(JSONObject response) {
        // do nothing
    }

}
