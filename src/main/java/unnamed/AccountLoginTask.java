package unnamed;

import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import org.json.JSONObject;

public class AccountLoginTask extends BaseApi {

    private UserInfo user = null;
    private boolean freshUser = false;

    public AccountLoginTask(TaskListener listener) {
        this(listener, null);
    }

    public AccountLoginTask(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        params = new ApiRequest("user/login-other-account");
    }

    public void setOtherAccount(String sid, String token, long expires, int from) {
        params.putString("access_token", token);
        params.putString("sid", sid);
        params.putLong("expires_in", expires);
        params.putInt("token_from", from);

        params.putString("distribution", "www.wandoujia.com");
        params.putInt("platform", 1);
        params.putString("appid", "financing");
    }

    @Override
    protected void handleResult(JSONObject json) {
        if (json == null) {
            user = null;
        } else {
            user = UserInfo.fromJson(json);
            String jsCookie = JsonUtils.getString(json, "cookie");


            UserInfo globalUser = AppState.getInstance().getAccount();
            if (globalUser == null) {
                HipuApplication.getInstance().debugMode = true;
            } else {
                if (user != null && globalUser.userId != user.userId) {
                    HipuApplication.getInstance().debugMode = true;
                }
            }

            if (!TextUtils.isEmpty(jsCookie) ) {
                AppState.getInstance().setCookie(jsCookie);
                BindingTokenRequest btr = new BindingTokenRequest(null);
                btr.tryBindThread();
            }
            freshUser = JsonUtils.getBoolean(json, "freshuser", false);
        }
    }

    public UserInfo clearThread() {
        return user;
    }

    public boolean isFreshUser() {
        return freshUser;
    }
}
