package unnamed;

import org.json.JSONObject;

public class WeiboBindRequest extends BaseApi {

    public WeiboBindRequest(TaskListener listener) {
        this(listener, null);
    }

    public WeiboBindRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        params = new ApiRequest("user/unbinding-account");
    }

    public void unbind(int tokenFrom) {
        params.putInt("token_from", tokenFrom);
        params.putInt("platform", 1);
    }


    @Override
    protected void handleResult(JSONObject json) {

    }

}
