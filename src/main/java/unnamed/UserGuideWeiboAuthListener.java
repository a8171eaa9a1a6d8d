/*
 * Receives the outcome of weibo authorization for the user guide. With a valid token, it saves the
 * token, uid and user name as a third-party account on the stored user info. It then copies the
 * uid, token and expiry in seconds onto the activity, shows progress, starts the account login and
 * clears WebView cookies. Cancel and exception only show a toast. A dialog error also reports a
 * failed login event, sets a cancelled result and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserGuideWeiboAuthListener implements WeiboAuthListener {
	final UserGuideActivity activity;
	
	public UserGuideWeiboAuthListener(UserGuideActivity a) {
		activity = a;
	}

	@Override
	public void onCancel() {
		Toast.makeText(activity, R.string.oauth_cancel, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle values) {
       String accessToken = values.getString("access_token");
       String expiresIn = values.getString("expires_in");
       String uid = values.getString("uid");
       String userName = values.getString("userName");
       Oauth2AccessToken accessToken2 = new Oauth2AccessToken(accessToken, expiresIn);
       // An invalid or expired session is dropped without any message or state change.
       if (accessToken2.isSessionValid())
       {
           // This fallback is used only if getExpiresTime throws, and the same value is then
           // stored as expiresIn below.
           long l = System.currentTimeMillis() + 1471228928L;
           try {
        	   l = accessToken2.getExpiresTime();
           }
           catch (Exception e) {
           }
           // The formatted time is used only in the log message.
           String s1 = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date(l));
           Logger.info(UserGuideActivity.getTag(), 
        		   "\u8ba4\u8bc1\u6210\u529f: \r\n" + "uid:" + uid + 
        		   "\r\n" + "expires_in: " + expiresIn + "\r\n" + "\u6709\u6548\u671f\uff1a" + s1 + "");
           UserInfo userInfo = AppState.getInstance().getUserInfo();
           AccountInfo accountInfo = new AccountInfo();
           accountInfo.accessToken = accessToken2.getToken();
           // expiresIn stores the absolute expiry time in milliseconds as a string, not the
           // relative expires_in value from the bundle.
           accountInfo.expiresIn = String.valueOf(l);
           accountInfo.userId = uid;
           accountInfo.tokenFrom = 0;
           accountInfo.username = userName;
           userInfo.accountType = 0;
           userInfo.addThirdPartyToken(accountInfo);
           // The token is saved before login starts, so it is kept even if the account login later
           // fails.
           userInfo.save();
           activity.weiboUid = accountInfo.userId;
           activity.weiboToken = accountInfo.accessToken;
           // Dividing by 1000 turns the expiry from milliseconds into seconds.
           activity.expireTime = accessToken2.getExpiresTime() / 1000L;
           activity.weiboButton.setEnabled(false);
           activity.progressBar.setVisibility(ProgressBar.VISIBLE);
           // The button is disabled and progress shown before login, and UserGuideLoginCallback
           // restores both when login succeeds or finally fails.
           UserGuideActivity.loginAccount(activity);
           // CookieSyncManager must be created before getInstance is called. The removeAllCookie
           // call then clears every WebView cookie.
           CookieSyncManager.createInstance(activity);
           CookieSyncManager.getInstance().startSync();
           CookieManager.getInstance().removeAllCookie();
       }
	}

	@Override
	public void onError(WeiboDialogError e) {
		Toast.makeText(activity, activity.getString(R.string.oauth_error, e.getMessage()), Toast.LENGTH_LONG).show();
		// The cancelled result is set before finish so the calling screen receives it.
		activity.setResult(Activity.RESULT_CANCELED);
		new AppEvent().weiboLoginResult(activity, false, e.getMessage());
		activity.finish();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(activity, activity.getString(R.string.oauth_exception, e.getMessage()), Toast.LENGTH_LONG).show();
	}
}
