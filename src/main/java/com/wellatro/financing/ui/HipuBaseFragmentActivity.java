package com.wellatro.financing.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.FragmentActivityReceiver;
import unnamed.ImageLoader;
import unnamed.ImageSettingDialog;
import unnamed.Task;

/**
 * Base class for fragment activities
 *
 */
public class HipuBaseFragmentActivity extends FragmentActivity {
	/**
	 * Shared by every subclass instance. handleIntent acts only when this field is the calling
	 * instance.
	 */
	private static HipuBaseFragmentActivity foregroundActivity = null;

	private final String logTag = HipuBaseFragmentActivity.class.getName();
	/**
	 * Weak references, so tracked requests can still be collected.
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

	private String pvid = null;

	/**
	 * Whether the image setting may be shown from this activity.
	 */
	protected boolean showImageSetting = true;

	/**
	 * Registers the receiver for top UI broadcasts.
	 */
	private void registerTopUiReceiver() {
		topUiReceiver = new FragmentActivityReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wellatro.financing.show_in_top_ui");
		registerReceiver(topUiReceiver, filter);
	}

	/**
	 * unregisterTopUiReceiver
	 */
	private void unregisterTopUiReceiver() {
		// The field is not reset, so unregistering again without re-registering throws
		// IllegalArgumentException.
		if (null != topUiReceiver) {
			unregisterReceiver(topUiReceiver);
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
		// Only the resumed instance handles the broadcast.
		if (foregroundActivity != this) {
			return;
		}
		String actionType = intent.getStringExtra("action_type");
		if (TextUtils.isEmpty(actionType)) {
			return;
		}
		if (actionType.equals("login_again")) {
			// Re-login goes to UserGuideActivity with a fresh page-view id.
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

	/**
	 * un track callback
	 */
	public void untrackCallback(final Task request) {
		for (int i = 0; i < callbackRefs.size(); i++) {
			Reference r = (Reference) callbackRefs.get(i);
			// Cleared references are skipped. Removing at i shifts the list, so the next entry is
			// not checked.
			if (r.get() == null) {
				continue;
			}
			if (((Task) r.get()).hashCode() == request.hashCode()) {
				callbackRefs.remove(i);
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
		// A missing extra leaves pvid null until onResume fills it.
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
		// Unlike HipuBaseActivity, live requests are also cancelled, after their listener is
		// cleared.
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
		// Set before the isLoaded check, so even an activity that finishes is briefly marked as
		// foreground.
		foregroundActivity = this;
		if (app.isLoaded()) {
			this.finish();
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
