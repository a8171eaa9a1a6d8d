/*
 * Binds a Weibo account. onCreate reads purpose from the intent and starts single sign-on through
 * SsoHandler, and onActivityResult passes the result back to that handler. Both bind paths,
 * BindAccountRequest via bindWithSso and AccountLoginTask via bindWithOauth, report to the one
 * shared BindWeiboListener. Public static accessors expose the stored token, uid, expiry and retry
 * count, plus the bind methods, to code outside the class. A timer started on window focus
 * schedules ActivityFinishTask.
 */
package com.wellatro.financing.ui.weibo;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.util.Timer;

import unnamed.AccountLoginTask;
import unnamed.ActivityFinishTask;
import unnamed.BindWeiboAuthListener;
import unnamed.BindWeiboListener;
import unnamed.Logger;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.BindAccountRequest;

public class BindWeiboActivity extends HipuBaseActivity {
	private static final String TAG = BindWeiboActivity.class.getName();
			
	SsoHandler ssoHandler = null;
	Weibo weiboClient = null;
	Timer timer = null;
	public int purpose = 1;
	public boolean bindingDone = false;
	private String accessToken = null;
    private String uid = null;
    private long expiresTime = 0;
    /**
     * Starts at 6; each retryBind lowers it by one before repeating the OAuth login with the
     * stored token, uid and expiry.
     */
    private int retryCount = 6;
	
	TaskListener listener = new BindWeiboListener(this);
	
	public static int getRetryCount(BindWeiboActivity instance) {
		return instance.retryCount;
	}
	
	private void retryBind() {
		retryCount--;
		bindWithOauth(accessToken, uid, expiresTime);
	}
	
	public static void retryBind(BindWeiboActivity instance) {
		instance.retryBind();
	}
	
	public void authorize() {
		try {
			weiboClient = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.newsreader.example");
			// Class.forName checks that the SSO handler class is present; if it isn't, the
			// ClassNotFoundException is printed and no authorization starts. Any other exception
			// is swallowed.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
			ssoHandler = new SsoHandler(BindWeiboActivity.this, weiboClient);
			ssoHandler.authorize(new BindWeiboAuthListener(BindWeiboActivity.this));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	public static long setExpiresTime(BindWeiboActivity instance, long expiresTime) {
		instance.expiresTime = expiresTime;
		return expiresTime;
	}

	public static String getAccessToken(BindWeiboActivity instance) {
		return instance.accessToken;
	}

	public static String setAccessToken(BindWeiboActivity instance, String accessToken) {
		instance.accessToken = accessToken;
		return accessToken;
	}

	public static void untrackTask(BindWeiboActivity instance, Task task) {
		instance.untrackCallback(task);
	}
	
	public static void bindWithSso(BindWeiboActivity instance, String accessToken, String uid, long expiresTime) {
		instance.bindWithSso(accessToken, uid, expiresTime);
	}
	
	private void bindWithSso(String accessToken, String uid, long expiresTime) {
		if(accessToken != null) {
			BindAccountRequest task = new BindAccountRequest(listener);
			// Nothing is sent when accessToken is null. purpose 2 passes 1 as the first
			// bindAccount argument, and any other purpose passes 0.
			if(purpose == 2) {
				task.bindAccount(1, accessToken, uid, expiresTime, 0, 1);
			} else {
				task.bindAccount(0, accessToken, uid, expiresTime, 0, 1);
			}
	    	trackCallback(task);
			task.dispatch();
		}
	}

	public static String getUid(BindWeiboActivity instance) {
		return instance.uid;
	}

	public static String setUid(BindWeiboActivity instance, String uid) {
		instance.uid = uid;
		return uid;
	}

	public static void bindWithOauth(BindWeiboActivity instance, String accessToken, String uid, long expiresTime) {
		instance.bindWithOauth(accessToken, uid, expiresTime);
	}
	
	private void bindWithOauth(String accessToken, String uid, long expiresTime) {
		AccountLoginTask task = new AccountLoginTask(listener);
		task.setOtherAccount(uid, accessToken, expiresTime, 0);
		trackCallback(task);
		task.dispatch();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "weibo activity OnActivity Result called");
		// ssoHandler is null when authorize failed, and then the result is only logged.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_weibo_layout);
		purpose = getIntent().getIntExtra("purpose", 1);
		authorize();
	}
	
	public static long getExpiresTime(BindWeiboActivity instance) {
		return instance.expiresTime;
	}

	public static String getTag() {
		return TAG;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.debug(TAG, "onFocuc: hasfocus  = " + hasFocus);
		// Each gain of focus makes a new Timer that runs ActivityFinishTask one second later;
		// losing focus before then cancels it.
		if(hasFocus) {
			timer = new Timer();
			timer.schedule(new ActivityFinishTask(this), 1000);
		} else if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
