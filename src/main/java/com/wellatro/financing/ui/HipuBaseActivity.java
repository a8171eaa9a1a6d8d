package com.wellatro.financing.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.WelcomeActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.BaseActivityReceiver;
import unnamed.ImageLoader;
import unnamed.ImageSettingDialog;
import unnamed.Logger;
import unnamed.Task;

/**
 * Base class for activities
 *
 */
@SuppressWarnings("unchecked")
public class HipuBaseActivity extends Activity {
	/**
	 * Shared by every subclass instance. handleIntent acts only when this field is the calling
	 * instance.
	 */
	private static HipuBaseActivity foregroundActivity = null;

	private final String logTag = HipuBaseActivity.class.getName();
	/**
	 * Holds WeakReferences to Requests so tracking never keeps a finished request alive.
	 */
	private LinkedList callbackRefs = new LinkedList();
	private BroadcastReceiver topUiReceiver = null;
	private String pvid = null;

	/**
	 * Application instance
	 */
	protected HipuApplication app = null;

	/**
	 * Is Night mode?
	 */
	protected boolean nightMode = false;

	/**
	 * Whether the image setting may be shown from this activity.
	 */
	protected boolean showImageSetting = true;

	/**
	 * Registers the receiver for top UI broadcasts.
	 */
	private void registerTopUiReceiver() {
		topUiReceiver = new BaseActivityReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wellatro.financing.show_in_top_ui");
		registerReceiver(topUiReceiver, filter);
	}

	/**
	 * unregisterTopUiReceiver
	 */
	private void unregisterTopUiReceiver() {
		// Null check lets this run safely when not registered. The field is reset so a second call
		// does nothing.
		if (null != topUiReceiver) {
			unregisterReceiver(topUiReceiver);
			topUiReceiver = null;
		}
	}

	/**
	 * Applies the night theme when night mode is on.
	 */
	protected void applyTheme() {
		if (nightMode) {
			this.setTheme(R.style.NightTheme);
		} else {
			// Do Nothing For Normal Mode
		}
	}

	/**
	 * Handle intent for the activity, if it is running foreground.
	 * @param intent intent to be handled
	 */
	public void handleIntent(final Intent intent) {
		// Broadcasts reach every started activity; only the resumed one responds.
		if (foregroundActivity != this) {
			return;
		}
		String actionType = intent.getStringExtra("action_type");
		if (TextUtils.isEmpty(actionType)) {
			return;
		}
		if (actionType.equals("login_again")) {
			Intent loginAgainIntent = new Intent(HipuBaseActivity.this, WelcomeActivity.class);
			loginAgainIntent.putExtra("relogin", true);
			// A fresh page-view id is sent to the application before starting the welcome screen,
			// and is passed on as the "uuid" extra.
			String uuid = UUID.randomUUID().toString();
			HipuApplication.getInstance().navigateTo(uuid);
			loginAgainIntent.putExtra("uuid", uuid);
			this.startActivity(loginAgainIntent);
		} else if (actionType.equals("show_image_setting")) {
			if (showImageSetting == false) {
				return;
			}
			ImageSettingDialog.show(this);
		}
	}

	/**
	 * Track the callback via weak reference
	 */
	public void trackCallback(final Task request) {
		callbackRefs.add(new WeakReference(request));
	}

	/**
	 * Untrack callback by the request
	 */
	public void untrackCallback(Task request) {
		// Matches by hashCode. A cleared reference makes r.get() null, and the NPE is swallowed by
		// the catch. Removing at i shifts later items, so the next one is skipped.
		for (int i = 0; i < callbackRefs.size(); i++) {
			Reference r = (Reference) callbackRefs.get(i);
			if (r == null) {
				// Impossible
				continue;
			}
			try {
				Task item = (Task) r.get();
				if (item.hashCode() == request.hashCode()) {
					callbackRefs.remove(i);
				}
			} catch (Exception e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = HipuApplication.getInstance();
		nightMode = app.nightMode;

		// Inherit parent pvid if has, else will generate a new pvid
		Intent i = getIntent();
		// Null when the launcher passed no "uuid"; onResume then generates one.
		pvid = i.getStringExtra("uuid");
		HipuApplication.getInstance().navigateTo(pvid);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches listeners from live requests so callbacks do not reach a destroyed activity;
		// requests are not cancelled here.
		for (Reference r : (LinkedList<Reference>) callbackRefs) {
			Task request = (Task) r.get();
			if (request != null) {
				request.setListener(null);
			}
		}
		// Balances the navigateTo done in onCreate.
		HipuApplication.getInstance().goBack();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (foregroundActivity == this) {
			foregroundActivity = null;
		}
		// Pause the image loading task
		ImageLoader.getInstance().pauseForContext(this);
		Analytics.endSession(this, Analytics.TRACKER_ONLY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pvid == null) {
			Logger.debug(logTag, "new Pvid generated.");
			pvid = UUID.randomUUID().toString();
		}
		HipuApplication.getInstance().navigateTo(pvid);
		// Finishes whenever the app reports it is loaded; foregroundActivity is still set
		// afterwards.
		if (app.isLoaded()) {
			this.finish();
		}
		foregroundActivity = this;
		ImageLoader.getInstance().resumeForContext(this);
		Analytics.startSession(this, Analytics.TRACKER_ONLY);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// registered here, unregistered in onStop
		registerTopUiReceiver();
		Analytics.startSession(this, Analytics.FLURRY_ONLY);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Clear the image loading requests held for this context
		ImageLoader.getInstance().clearForContext(this);
		unregisterTopUiReceiver();
		Analytics.endSession(this, Analytics.FLURRY_ONLY);
	}

}
