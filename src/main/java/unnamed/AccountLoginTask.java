/*
 * Logs in with a token from another account provider. setOtherAccount fills the query parameters
 * before dispatch, BaseApi runs the request, and parseResponse builds the user, stores any session
 * cookie and reads the fresh-user flag. It also compares the returned user with the account held
 * in AppState and raises the application's debug mode when no account is held or the ids differ.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AccountLoginTask extends BaseApi {

    private UserInfo user = null;
    private boolean freshUser = false;

    public AccountLoginTask(TaskListener listener) {
        this(listener, null);
    }

    public AccountLoginTask(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/login-other-account");
    }

    public void setOtherAccount(String sid, String token, long expires, int from) {
        // Only the token is URL-encoded; sid travels as given.
        request.putString("access_token", URLEncoder.encode(token));
        request.putString("sid", sid);
        request.putLong("expires_in", expires);
        request.putInt("token_from", from);

        request.putString("distribution", "www.wandoujia.com");
        request.putInt("platform", 1);
        request.putString("appid", "financing");
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null) {
            user = null;
        } else {
            user = UserInfo.fromJson(json);
            String jsCookie = JsonUtils.getString(json, "cookie");


            // debugMode is set whenever no global account exists, even if UserInfo.fromJson
            // returned null.
            UserInfo globalUser = AppState.getInstance().getAccount();
            if (globalUser == null) {
                HipuApplication.getInstance().debugMode = true;
            } else {
                if (user != null && globalUser.userId != user.userId) {
                    HipuApplication.getInstance().debugMode = true;
                }
            }

            // A non-empty cookie is stored in AppState first, so the BindingTokenRequest is queued
            // only after the new cookie is in place.
            if (!TextUtils.isEmpty(jsCookie) ) {
                AppState.getInstance().setCookie(jsCookie);
                BindingTokenRequest btr = new BindingTokenRequest(null);
                btr.addToDispatcher();
            }
            // A missing "freshuser" key leaves the flag false.
            freshUser = JsonUtils.getBoolean(json, "freshuser", false);
        }
    }

    public UserInfo getUserInfo() {
        return user;
    }

    public boolean isFreshUser() {
        return freshUser;
    }
}
