/*
 * Asks user/reset-password to start a password reset for a username. The reply body is not parsed,
 * so callers read the outcome from the code in getResponse.
 */
package unnamed;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ResetPasswordTask extends BaseApi {

    public ResetPasswordTask(TaskListener listener) {
        this(listener, null);
    }

    public ResetPasswordTask(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/reset-password");
    }

    @Override
    protected void parseResponse(JSONObject json) {

    }

    /**
     * The given value is sent as "username", URL-encoded.
     */
    public void setEmail(String username) {
        request.putString("username", URLEncoder.encode(username));
    }
}
