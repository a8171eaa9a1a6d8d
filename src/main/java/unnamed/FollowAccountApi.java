/*
 * Asks user/follow-account to follow an account by screen name; the reply is ignored.
 */
package unnamed;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FollowAccountApi extends BaseApi {

    public FollowAccountApi(TaskListener listener) {
        this(listener, null);
    }

    public FollowAccountApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/follow-account");
    }
    
    /**
     * Only screen_name is URL-encoded, using the platform default charset of the one-argument
     * encode. A null screen_name makes that call throw NullPointerException.
     */
    public void followAccount(String access_token, String screen_name, int token_from) {
        request.putString("access_token", access_token);
        request.putString("screen_name", URLEncoder.encode(screen_name));
        request.putInt("token_from", token_from);
    }


    @Override
    protected void parseResponse(JSONObject message) {
        //do nothing 
    }

}
