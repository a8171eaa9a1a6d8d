/*
 * Handles the four outcomes of a Weibo authorization for the bind screen. On completion it builds
 * an access token from the returned bundle, stores it on the user as the source-0 third-party
 * token and saves the user, then starts an SSO-style or OAuth-style bind depending on the screen's
 * purpose, and finally clears WebView cookies. Cancel, error and exception each show a toast, set
 * a cancelled result and close the screen. The activity's shared bindingDone flag makes completion
 * run at most once and silences any error that comes after it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.BindWeiboActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindWeiboAuthListener implements WeiboAuthListener {

	final BindWeiboActivity activity;
	
	public BindWeiboAuthListener(BindWeiboActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel() {
		Toast.makeText(activity, R.string.oauth_cancel, 
				Toast.LENGTH_LONG).show();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	public void onComplete(Bundle values) {
		// The flag is set before any work, so a repeated completion does nothing; it stays set
		// even when the token proves invalid below.
		if (!activity.bindingDone) {
			activity.bindingDone = true;
			String token = values.getString("access_token");
	        String expires = values.getString("expires_in");
	        String uid = values.getString("uid");
	        String userName = values.getString("userName");

			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires);
			// An invalid session returns without storing anything, setting a result or finishing
			// the screen.
			if (!accessToken.isSessionValid()) return;

			// fallback expiry, used if the token's own expiry cannot be read
			long expiresTime = System.currentTimeMillis() + 1471228928L;
			try {
				// getExpiresTime is used as epoch milliseconds, as the Date below and the later
				// division by 1000 show; any exception keeps the fallback.
				expiresTime = accessToken.getExpiresTime();
			} catch(Exception e) {
				
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String stringTime = sdf.format(new Date(expiresTime));
			String logText = 
				"认证成功: \r\n" +
				"uid:" + uid + "\r\n" + "expires_in: " + expires + "\r\n" +
				"有效期：" + stringTime;
			Logger.debug(BindWeiboActivity.getTag(), logText);
			UserInfo userInfo = AppState.getInstance().getUserInfo();
			AccountInfo info = new AccountInfo();
			info.accessToken = accessToken.getToken();
			// expiresIn holds the absolute expiry in milliseconds as text, not the seconds string
			// from the bundle.
			info.expiresIn = String.valueOf(expiresTime);
			info.userId = uid;
			info.tokenFrom = 0;
			info.username = userName;
			// Source 0 is used both for the removal and for the new entry's tokenFrom, so the two
			// calls work on the same slot.
			userInfo.removeThirdPartyToken(0);
			userInfo.addThirdPartyToken(info);
			userInfo.save();
			// Purpose 0 stores token, uid and expiry in seconds on the activity and reads them
			// back for the SSO bind; other purposes pass them straight to the OAuth bind. Example:
			// 5,000,000 ms becomes 5,000 s.
			if (activity.purpose == 0) {
				BindWeiboActivity.setAccessToken(activity, accessToken.getToken());
				BindWeiboActivity.setUid(activity, uid);
				BindWeiboActivity.setExpiresTime(activity, accessToken.getExpiresTime() / 1000L);
				BindWeiboActivity.bindWithSso(activity, BindWeiboActivity.getAccessToken(activity), 
				BindWeiboActivity.getUid(activity), BindWeiboActivity.getExpiresTime(activity));
			} else {
				BindWeiboActivity.bindWithOauth(activity, accessToken.getToken(), uid, accessToken.getExpiresTime() / 1000L);
			}

			// createInstance must come before getInstance; after that every WebView cookie is
			// removed.
			CookieSyncManager.createInstance(activity);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeAllCookie();
		}
	}

	public void onError(WeiboDialogError e) {
		// Skipped once binding has completed, so a late error cannot undo a bind. Unlike cancel,
		// an error is also reported as a failed Weibo login event with its message.
		if (!activity.bindingDone) {
			Toast.makeText(activity, activity.getString(R.string.oauth_error, e.getMessage()), 
					Toast.LENGTH_LONG).show();
			activity.setResult(Activity.RESULT_CANCELED);

			AppEvent rptEvent = new AppEvent();
			String errMsg = e.getMessage();
			rptEvent.weiboLoginResult(activity, false, errMsg);

			activity.finish();
		}
	}

	/**
	 * This runs whatever the state of bindingDone, unlike onError.
	 */
	public void onWeiboException(WeiboException e) {
		Toast.makeText(activity, activity.getString(R.string.oauth_exception, e.getMessage()),
				Toast.LENGTH_LONG).show();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
