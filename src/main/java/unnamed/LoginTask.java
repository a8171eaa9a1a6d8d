/*
 * Logs in with a username and password at user/login. Callers pick setLoginCredentials, which
 * normalizes the username and sends a hashed password, or setCredentials, which sends both
 * URL-encoded as given. On success, parseResponse builds the UserInfo, copies in the username and
 * the password value that was sent, stores the session cookie and dispatches a
 * BindingTokenRequest. Subclasses change only the URL and extra parameters, and BaseApi skips its
 * re-login on code 33 for every LoginTask.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class LoginTask extends BaseApi {


    /**
     * Uses BaseApi's class name, so log lines from here carry BaseApi's tag.
     */
    private static final String TAG = BaseApi.class.getName();

    private String password = null;

    private String username = null;

    UserInfo user = null;

    public LoginTask(TaskListener listener) {
        this(listener, null);
    }

    public LoginTask(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/login");
    }

    /**
     * Masks each byte to 0..255 and writes it as two lowercase hex digits; for example, bytes
     * {0x0a, -1} become "0aff".
     */
    public static String toHex(byte[] buffer) {
        String s = "";

        for (int i = 0; i < buffer.length; i++) {
            String hex = Integer.toHexString(buffer[i] & 0xff);
            s +=
                    hex.length() != 1 ?
                            hex
                            :
                            (new StringBuilder("0")).append(hex).toString();
        }

        return s;
    }

    /**
     * Takes the MD5 of password and puts username in front of its 32-char hex. It then applies
     * SHA-1 1000 times, each round hashing the previous round's 40-char hex text, and returns the
     * last hex. It returns null if a digest is unavailable or fails. getBytes uses the platform
     * default charset.
     */
    public static String hashPassword(String username, String password) {
        MessageDigest digest = null;
        byte[] data = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            data = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "MD5 aglorithm not support");
            return null;
        } catch (Exception e) {
            Logger.error(TAG, "Generate digest failed.");
            return null;
        }

        password = username + LoginTask.toHex(data);
        try {
            digest = MessageDigest.getInstance("sha-1");
            for (int i=0; i < 1000; i++) {
                data = digest.digest(password.getBytes());
                password = LoginTask.toHex(data);
            }
            // Recomputes the same hex as the last loop round, so the result equals password after
            // the loop.
            password = LoginTask.toHex(data);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "MD5 aglorithm not support");
            return null;
        } catch (Exception e) {
            Logger.error(TAG, "Generate digest failed.");
            return null;
        }

        return password;
    }

    /**
     * A null username or password leaves the request unchanged; otherwise the raw password is
     * sent, URL-encoded.
     */
    public void setCredentials(String username, String password) {
        if (username == null || password == null) {
            return;
        }

        this.username = username;
        request.putString("username", URLEncoder.encode(this.username));
        this.password = password;
        request.putString("password", URLEncoder.encode(this.password));
        request.putInt("platform", 1);
        request.putString("appid", "financing");
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json != null) {
            user = UserInfo.fromJson(json);
            String jsCookie = JsonUtils.getString(json, "cookie");
            if (user != null) {
                // credits receives whichever password value was sent: the raw one from
                // setCredentials or the hash from setLoginCredentials.
                user.username = username;
                user.credits = password;
                // The cookie is saved only when a user was parsed, yet the BindingTokenRequest
                // below is dispatched whenever a cookie is present.
                if (!TextUtils.isEmpty(jsCookie)) {
                    AppState.getInstance().setCookie(jsCookie);
                }
            }
            // Falls back to the login name when the server returns no nickname.
            if (user != null && user.nickname == null) {
                user.nickname = username;
            }

            if (!TextUtils.isEmpty(jsCookie)) {
                BindingTokenRequest btr = new BindingTokenRequest(null);
                btr.addToDispatcher();
            }
        }
    }

    public void setLoginCredentials(String username, String password) {
        if (username.startsWith("HG_") && !username.contains("@")) {
            this.username = username;
        } else {
            this.username = username.toLowerCase();
        }

        request.putString("username", this.username);
        // The hash always uses the lowercased name, so "HG_Ab1" is hashed with "hg_ab1" even
        // though it is sent unchanged.
        this.password = LoginTask.hashPassword(username.toLowerCase(), password);
        request.putString("password", this.password);
        request.putInt("platform", 1);
    }

    public UserInfo getUserInfo() {
        return user;
    }
}
