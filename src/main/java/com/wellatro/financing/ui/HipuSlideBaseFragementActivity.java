package com.wellatro.financing.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.ImageSettingDialog;
import unnamed.Task;
import unnamed.SlideActivityReceiver;

/**
 *
 * Base class for sliding menu fragment activities
 *
 *
 */
public class HipuSlideBaseFragementActivity extends SlidingFragmentActivity {
	/**
	 * Shared by every subclass instance; marks the one resumed activity that handles broadcasts.
	 */
	private static HipuSlideBaseFragementActivity foregroundActivity = null;

	private final String logTag = HipuSlideBaseFragementActivity.class.getName();
	/**
	 * Weak references to requests; no untrack method exists here, so entries are only read in
	 * onDestroy.
	 */
	private LinkedList callbackRefs = new LinkedList();
	private BroadcastReceiver topUiReceiver = null;

	/**
	 * Application instance
	 */
	protected HipuApplication app = null;

	/**
	 * Is Night mode?
	 */
	protected boolean nightMode = false;

	/**
	 * Package-private, unlike the private pvid in the other base classes.
	 */
	String pvid = null;

	/**
	 * Whether the image setting may be shown from this activity.
	 */
	protected boolean showImageSetting = true;

	/**
	 * Registers the receiver for top UI broadcasts.
	 */
	private void registerTopUiReceiver() {
		topUiReceiver = new SlideActivityReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wellatro.financing.show_in_top_ui");
		registerReceiver(topUiReceiver, filter);
	}

	/**
	 * unregisterTopUiReceiver
	 */
	private void unregisterTopUiReceiver() {
		// The field is not cleared afterwards, so only one unregister per registration is allowed.
		if (null != topUiReceiver) {
			unregisterReceiver(topUiReceiver);
		}
	}

	/**
	 * Handle intent for the activity, if it is running foreground.
	 * @param intent intent to be handled
	 */
	public void handleIntent(final Intent intent) {
		if (foregroundActivity != this) {
			return;
		}
		String actionType = intent.getStringExtra("action_type");
		if (TextUtils.isEmpty(actionType)) {
			return;
		}
		if (actionType.equals("login_again")) {
			// Re-login goes to UserGuideActivity with a new page-view id.
			Intent loginAgainIntent = new Intent(this, UserGuideActivity.class);
			loginAgainIntent.putExtra("relogin", true);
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

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = HipuApplication.getInstance();
		nightMode = app.nightMode;
		// The theme is set here after super.onCreate, rather than through applyTheme.
		if (nightMode) {
			this.setTheme(R.style.NightTheme);
		} else {
			// Do Nothing
		}
		// Inherit parent pvid if has, else will generate a new pvid
		Intent i = getIntent();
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
		// Clears listeners and cancels still-live requests so nothing calls back into this
		// activity.
		for (Reference r : (LinkedList<Reference>) callbackRefs) {
			Task request = (Task) r.get();
			if (request != null) {
				request.setListener(null);
				request.cancel();
			}
		}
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
			pvid = UUID.randomUUID().toString();
		}
		HipuApplication.getInstance().navigateTo(pvid);
		foregroundActivity = this;
		// Unlike the other base classes, a loaded app does not finish this activity.
		if (app.isLoaded()) {
		}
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
