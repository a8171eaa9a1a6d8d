package unnamed;

import org.json.JSONObject;

public class ResetPasswordTask extends BaseApi {

    public ResetPasswordTask(TaskListener listener) {
        this(listener, null);
    }

    public ResetPasswordTask(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        params = new ApiRequest("user/reset-password");
    }

    @Override
    protected void handleResult(JSONObject json) {

    }

    public void parseJson(String username) {
        params.putString("username", username);
    }
}
