/*
 * Removes a bound third-party account, identified by its token_from value, at
 * user/unbinding-account for platform 1. Only the response code matters, since parseResponse
 * ignores the body.
 */
package unnamed;

import org.json.JSONObject;

public class WeiboUnbindRequest extends BaseApi {

    public WeiboUnbindRequest(TaskListener listener) {
        this(listener, null);
    }

    public WeiboUnbindRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/unbinding-account");
    }

    /**
     * Must be called before dispatch; it supplies the only parameters besides the path.
     */
    public void unbind(int tokenFrom) {
        request.putInt("token_from", tokenFrom);
        request.putInt("platform", 1);
    }


    @Override
    protected void parseResponse(JSONObject json) {

    }

}
