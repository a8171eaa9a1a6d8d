/*
 * Represents the account and stores it as one JSON string under the account key of a private
 * preferences file. load reads that string and passes it to fromJson, and save writes the same
 * keys back, so a field added to one must also be added to the other. When the stored JSON has no
 * accountType, fromJson derives one and saves at once, so such a record is rewritten with the type
 * after one load. Third-party tokens are kept as AccountInfo entries in a private list, found and
 * removed by their tokenFrom value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo implements Serializable {
    private static final String TAG = UserInfo.class.getName();
    public String nickname;
    public String profileUrl;
    public String username;
    public String thirdPartyExpire;
    public String thirdPartyUid;
    public String credits;
    public int fontSize;
    /**
     * -1 marks a signed-out account; AppState.getChannelData returns null for negative ids.
     */
    public int userId = -1;
    public String token;
    /**
     * Holds AccountInfo elements; findThirdPartyToken and removeThirdPartyToken act only on the
     * first entry with a matching tokenFrom.
     */
    private List thirdPartyTokens = new LinkedList();
    /**
     * A new UserInfo starts at 0; fromJson reads -1 as absent and then derives 0, 1 or 2.
     */
    public int accountType;

    /**
     * Sets the same signed-out values that clear() later restores.
     */
    public UserInfo() {
        this.userId = -1;
        this.username = null;
        this.nickname = null;
        this.credits = null;
        this.fontSize = 1;
    }

    /**
     * Always returns a UserInfo. A failure in the first block returns the fields read so far,
     * without deriving accountType, reading tokens or saving.
     */
    public static UserInfo fromJson(JSONObject paramJSONObject) {
        // stays true only when the account type had to be derived here
        boolean bool1 = true;
        UserInfo localTableInfo = new UserInfo();
        try {
            localTableInfo.userId = JsonUtils.getInt(paramJSONObject, "userid", -1);
            localTableInfo.username = JsonUtils.getString(paramJSONObject, "username");
            localTableInfo.nickname = JsonUtils.getString(paramJSONObject, "nickname");
            localTableInfo.credits = JsonUtils.getString(paramJSONObject, "credits");
            localTableInfo.fontSize = JsonUtils.getInt(paramJSONObject, "fontSize", 1);
            localTableInfo.profileUrl = JsonUtils.getString(paramJSONObject, "profile_url");
            localTableInfo.token = JsonUtils.getString(paramJSONObject, "token");
            localTableInfo.thirdPartyUid = JsonUtils.getString(paramJSONObject, "3rdUid");
            localTableInfo.accountType = JsonUtils.getInt(paramJSONObject, "accountType", -1);
            localTableInfo.thirdPartyExpire = JsonUtils.getString(paramJSONObject, "3rdExpire");
        } catch (Exception localException1) {
            Logger.warn(TAG, "read data from account failed");
            return localTableInfo;
        }
        try {
            // With accountType absent, empty credits or an empty profileUrl gives 2; otherwise a
            // username starting with HG_ or hg_ gives 0, and any other username gives 1. Example:
            // credits "10", profile_url set and username "hg_abc" give 0. A null username at this
            // step throws into the catch below, leaving accountType at -1 with bool1 still true,
            // so that value is saved.
            if (localTableInfo.accountType == -1) {
                if (TextUtils.isEmpty(localTableInfo.credits)) {
                    localTableInfo.accountType = 2;
                } else if (TextUtils.isEmpty(localTableInfo.profileUrl)) {
                    localTableInfo.accountType = 2;
                } else if ((localTableInfo.username.startsWith("HG_")) || (localTableInfo.username.startsWith("hg_"))) {
                    localTableInfo.accountType = 0;
                } else {
                    localTableInfo.accountType = 1;
                }
            } else {
                bool1 = false;
            }
            // Each element of tokens is parsed on its own; see parseThirdPartyToken.
            if (paramJSONObject.has("tokens")) {
                JSONArray localJSONArray = paramJSONObject.getJSONArray("tokens");
                for (int k = 0; k < localJSONArray.length(); k++)
                    parseThirdPartyToken(localJSONArray.getJSONObject(k), localTableInfo);
            }
        } catch (Exception localException2) {
            Logger.warn(TAG, "read data from account failed");
        }
        if (bool1) {
            Iterator localIterator;
            // For a derived type 2, the token, uid and expiry are replaced by those of the first
            // third-party token whose tokenFrom is 0. If no such token exists, they keep the
            // top-level values read above.
            if (localTableInfo.accountType == 2) {
                if (localTableInfo.thirdPartyTokens.size() > 0) {
                    localIterator = localTableInfo.thirdPartyTokens.iterator();
                    while (localIterator.hasNext()) {
                        AccountInfo localTokenInfo = (AccountInfo) localIterator.next();
                        if (localTokenInfo.tokenFrom != 0)
                            continue;
                        localTableInfo.thirdPartyExpire = localTokenInfo.expiresIn;
                        localTableInfo.token = localTokenInfo.accessToken;
                        localTableInfo.thirdPartyUid = localTokenInfo.userId;
                        break;
                    }
                }
            }
        }
        if (bool1) {
            localTableInfo.save();
        }
        return localTableInfo;
    }

    /**
     * Builds one AccountInfo from a tokens element, with tokenFrom -1 when token_from is absent,
     * and appends it to the given user; a failure logs and skips only this element.
     */
    private static void parseThirdPartyToken(JSONObject paramJSONObject, UserInfo paramTableInfo) {
        AccountInfo localTokenInfo = new AccountInfo();
        try {
            localTokenInfo.userId = JsonUtils.getString(paramJSONObject, "userid");
            localTokenInfo.tokenFrom = JsonUtils.getInt(paramJSONObject, "token_from", -1);
            localTokenInfo.accessToken = JsonUtils.getString(paramJSONObject, "access_token");
            localTokenInfo.expiresIn = JsonUtils.getString(paramJSONObject, "expires_in");
            localTokenInfo.username = JsonUtils.getString(paramJSONObject, "username");
            paramTableInfo.addThirdPartyToken(localTokenInfo);
        } catch (Exception localException) {
            Logger.warn(TAG, "read third party token from json object failed");
        }
    }

    /**
     * Falls back to a fresh signed-out UserInfo when nothing is stored, the stored string is
     * empty, or it is not valid JSON. fromJson may call save itself, so loading can rewrite the
     * stored record.
     */
    public static UserInfo load() {
        Context localContext = HipuApplication.getInstance().getApplicationContext();
        String str = localContext.getSharedPreferences("hipu_account", Context.MODE_PRIVATE).getString("account", null);
        UserInfo localTableInfo = null;
        if ((str != null) && (str.length() >= 1)) {
            try {
                JSONObject localJSONObject = new JSONObject(str);
                localTableInfo = fromJson(localJSONObject);
            } catch (Exception localException) {
                Logger.error(TAG, "Read account info from shared preference failed");
                localTableInfo = new UserInfo();
            }
        } else {
            localTableInfo = new UserInfo();
        }
        return localTableInfo;
    }

    /**
     * Resets the id, names, credits and font size and saves at once. token, profileUrl,
     * accountType and the third-party tokens keep their values and are saved with the rest.
     */
    public void clear() {
        this.userId = -1;
        this.username = null;
        this.nickname = null;
        this.credits = null;
        this.fontSize = 1;
        save();
    }

    /**
     * Breaking right after remove(i) means only the first matching token is removed, and the loop
     * never runs on indexes shifted by the removal.
     */
    public void removeThirdPartyToken(int paramInt) {
        if (this.thirdPartyTokens != null) {
            for (int i = 0; i < this.thirdPartyTokens.size(); i++) {
                AccountInfo localTokenInfo = (AccountInfo) this.thirdPartyTokens.get(i);
                if (localTokenInfo.tokenFrom != paramInt) {
                    continue;
                }
                this.thirdPartyTokens.remove(i);
                break;
            }
        }
    }

    /**
     * Appends without checking for a token from the same source; if duplicates exist, lookups
     * return the earlier one.
     */
    public void addThirdPartyToken(AccountInfo paramTokenInfo) {
        if (paramTokenInfo != null)
            this.thirdPartyTokens.add(paramTokenInfo);
    }

    /**
     * thirdPartyTokens gets a new list holding the same AccountInfo objects. Editing a token
     * through the copy also changes the original, but adding or removing tokens does not.
     * profileUrl is not copied and stays null.
     */
    public UserInfo copy() {
        UserInfo localTableInfo = new UserInfo();
        localTableInfo.userId = this.userId;
        localTableInfo.username = this.username;
        localTableInfo.nickname = this.nickname;
        localTableInfo.credits = this.credits;
        localTableInfo.thirdPartyExpire = this.thirdPartyExpire;
        localTableInfo.token = this.token;
        localTableInfo.thirdPartyUid = this.thirdPartyUid;
        localTableInfo.thirdPartyTokens.addAll(this.thirdPartyTokens);
        localTableInfo.fontSize = this.fontSize;
        localTableInfo.accountType = this.accountType;
        return localTableInfo;
    }

    public AccountInfo findThirdPartyToken(int paramInt) {
        if (this.thirdPartyTokens != null) {
            Iterator localIterator = this.thirdPartyTokens.iterator();
            while (localIterator.hasNext()) {
                AccountInfo localTokenInfo = (AccountInfo) localIterator.next();
                if (localTokenInfo.tokenFrom != paramInt)
                    continue;
                return localTokenInfo;
            }
        }
        return null;
    }

    /**
     * If building the JSON fails, str stays null and null is written under account, which load
     * then treats as no stored account. The tokens key is written only when at least one token
     * exists.
     */
    public void save() {
        Context localContext = HipuApplication.getInstance().getApplicationContext();
        SharedPreferences localSharedPreferences = localContext.getSharedPreferences("hipu_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        JSONObject localJSONObject = new JSONObject();
        String str = null;
        try {
            localJSONObject.put("userid", this.userId);
            localJSONObject.put("username", this.username);
            localJSONObject.put("nickname", this.nickname);
            localJSONObject.put("credits", this.credits);
            localJSONObject.put("fontSize", this.fontSize);
            localJSONObject.put("profile_url", this.profileUrl);
            localJSONObject.put("token", this.token);
            localJSONObject.put("3rdUid", this.thirdPartyUid);
            localJSONObject.put("accountType", this.accountType);
            localJSONObject.put("3rdExpire", this.thirdPartyExpire);
            if (this.thirdPartyTokens.size() > 0) {
                JSONArray localJSONArray = new JSONArray();
                for (AccountInfo localTokenInfo : (List<AccountInfo>) this.thirdPartyTokens) {
                    JSONObject localJSONObject1 = new JSONObject();
                    localJSONObject1.put("userid", localTokenInfo.userId);
                    localJSONObject1.put("access_token", localTokenInfo.accessToken);
                    localJSONObject1.put("expires_in", localTokenInfo.expiresIn);
                    localJSONObject1.put("token_from", localTokenInfo.tokenFrom);
                    localJSONObject1.put("username", localTokenInfo.username);
                    localJSONArray.put(localJSONObject1);
                }
                localJSONObject.put("tokens", localJSONArray);
            }
            str = localJSONObject.toString();
            Logger.debug(TAG, "account json generated");
        } catch (Exception localException) {
            Logger.error(TAG, "generate account json object failed.");
        }
        localEditor.putString("account", str);
        localEditor.commit();
    }

    /**
     * Returns copy() directly without calling super.clone(), so the shared token objects described
     * at copy apply here too.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        String str = "userid=" + this.userId + " username=" + this.username + " nickname=" + this.nickname + " credits=" + this.credits + " fontsize=" + this.fontSize + " accountType=" + this.accountType + " 3rdUid=" + this.thirdPartyUid + " 3rdToken" + this.token + " 3rdExpire" + this.thirdPartyExpire;
        return str;
    }
}
