// Stand-in for the Weibo SDK's SsoHandler (not served by any registry): signs in a fixed stand-in
// account without a Weibo client or network, answering the listener on the UI thread with
// access_token, expires_in (seconds), uid and userName. The token starts with its expiry time
// (hex epoch ms) so the stand-in HttpManager can tell when it has expired.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

import java.util.UUID;

public class SsoHandler {
	private static final int REQUEST_CODE = 32973;
	private static final long EXPIRES_IN = 30L * 24 * 3600;
	private final Activity activity;
	private final Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(final WeiboAuthListener listener) {
		this.listener = listener;
		final Bundle values = new Bundle();
		values.putString("access_token", Long.toHexString(System.currentTimeMillis() + EXPIRES_IN * 1000L)
				+ "." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		values.putString("uid", "1900000001");
		values.putString("userName", "weibo_user");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Hands a result of the SSO request code to the listener of the last authorize. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) return;
		Bundle extras = data == null ? null : data.getExtras();
		String error = extras == null ? null : extras.getString("error");
		if (error != null) {
			listener.onError(new WeiboDialogError(error));
		} else if (resultCode == Activity.RESULT_OK && extras != null) {
			listener.onComplete(extras);
		} else {
			listener.onCancel();
		}
	}
}
