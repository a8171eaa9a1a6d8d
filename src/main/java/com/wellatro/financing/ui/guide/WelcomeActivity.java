package com.wellatro.financing.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import unnamed.ChannelsRequest;
import unnamed.ChannelSaveRequest;
import unnamed.ConfigRequest;
import unnamed.ChannelListTask;
import unnamed.WelcomeRequest;
import unnamed.DataManager;
import unnamed.ChannelData;
import unnamed.ChannelCache;
import unnamed.AppEvent;
import unnamed.Request;
import unnamed.RequestTarget;
import unnamed.WelcomeLaunchTask;
import unnamed.WelcomeCallback;
import unnamed.WelcomeTaskCallback;
import unnamed.WelcomeCheckTask;
import unnamed.UpdateChecker;
import unnamed.WelcomeListener;
import unnamed.Timeouts;
import unnamed.Logger;
import unnamed.AutoFetchManager;
import unnamed.Prefs;

public class WelcomeActivity extends HipuBaseActivity {
	static final private String TAG = WelcomeActivity.class.getName();

	Handler handler = new Handler();
	boolean homeReady = false;
	boolean started = false;
	ProgressBar progressBar = null;
	long startTime = 0;
	int requestMode = 0;
	boolean leaving = false;
	private int redirectRetries = 4;

	WelcomeListener listener = new WelcomeCallback(this);

	int channelRetries = 5;
	int userRetries = 5;
	int loginRetries = 5;

	boolean initialized = false;

	RequestTarget callback = new WelcomeTaskCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.showImageSetting = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		HipuApplication.getInstance().initEvents();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// The window's screenBrightness is stored into fontScale.
		HipuApplication.getInstance().fontScale = attrs.screenBrightness;
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// The update check runs only when AutoFetchManager asks for it; otherwise login state is
		// checked at once.
		if (AutoFetchManager.shouldCheckUpdate()) {
			registerTopUiReceiver();
		} else {
			unregisterTopUiReceiver();
		}
	}

	public static void callLaunchHome(WelcomeActivity act) {
		act.launchHomeOrWait();
	}

	public static void callCheckLoginState(WelcomeActivity handler) {
		handler.unregisterTopUiReceiver();
	}

	public static void callHandleTask(WelcomeActivity act, Request task) {
		act.handleBaseRequest(task);
	}

	public static void callStartAddChannelGuide(WelcomeActivity act) {
		act.startAddChannelGuide();
	}

	public static void callHandleAutoLoginResult(WelcomeActivity handler,
			ChannelsRequest task) {
		handler.handleAutoLoginResult(task);
	}

	public static void callHandleLoginResult(WelcomeActivity handler,
			ChannelSaveRequest task) {
		handler.handleLoginResult(task);
	}

	public static void callHandleRegisterResult(WelcomeActivity handler,
			ConfigRequest task) {
		handler.handleRegisterResult(task);
	}

	public static void callHandleChannelResult(WelcomeActivity handler,
			ChannelListTask task) {
		handler.handleChannelResult(task);
	}

	public static void callHandleChannelSaveResult(WelcomeActivity act,
			WelcomeRequest t) {
		act.handleChannelSaveResult(t);
	}

	private void handleChannelSaveResult(WelcomeRequest task) {
		// Set even on failure, so the home screen can open although channels were not saved.
		homeReady = true;
		if (task.getTaskStatus().isSuccess() && task.getApiResult().isSuccess()) {
			List channels = task.getResult();
			if (channels != null && channels.size() > 0) {
				ChannelCache cache = DataManager.getInstance().getChannelCache();
				if (cache != null) {
					cache.addChannels(channels);
				}
				DataManager.getInstance().saveChannelCache();
			}
		}
	}

	private void handleChannelResult(ChannelListTask task) {
		if (task.getTaskStatus().isSuccess() && task.getApiResult().isSuccess()) {
			LinkedList myChannels = task.getResult();
			DataManager.getInstance().guideChannels = myChannels;
			if (myChannels != null && myChannels.size() > 0) {
				// Keeps the welcome screen up for at least 1200 ms from startTime; if 400 ms have
				// passed the guide opens after 800 ms, and if 1200 ms or more have passed it opens
				// at once.
				startAfterDelay(1200 - (System.currentTimeMillis() - startTime));
				return;
			}
		}
		fetchChannels();
	}

	private void handleRegisterResult(ConfigRequest task) {
		if (task.getTaskStatus().isSuccess()) {
			if (task.getApiResult().isSuccess()) {
				ChannelData dat = task.getResult();
				DataManager.getInstance().setChannelData(dat);
				AutoFetchManager.reset();
				startHomeActivity();
			} else {
				// Code 34 opens the channel guide and finishes, but registerUser is still called
				// afterwards.
				if (task.getApiResult().getCode() == 34) {
					startAddChannelGuide();
					finish();
				}
				registerUser(DataManager.getInstance().getChannelData());
			}
		}
	}

	private void handleLoginResult(ChannelSaveRequest task) {
		// requestMode 1 is set only by loginAsUserOrDevice; the auto-login response is handled
		// here and the normal login below.
		if (requestMode == 1) {
			if (task.getTaskStatus().isSuccess() && task.getApiResult().isSuccess()) {
				ChannelData data = task.getResult();
				if (data != null) {
					DataManager.getInstance().setChannelData(data);
					data.save();

					AutoFetchManager.reset();
					fetchChannels();
					return;
				}
			}
			loginAsUserOrDevice(null);
		} else {
			if (!task.getTaskStatus().isSuccess()) {
				int reason = task.getTaskStatus().getErrorCode();
				Logger.i(TAG, "task finished with errcode=" + reason);
				// Only task error codes 3 and 4 show the load error; other failures leave the
				// screen as it is.
				if (reason == 4 || reason == 3) {
					showLoadError();
				}
			} else {
				int res = task.getApiResult().getCode();
				if (res == 0) {
					ChannelData data = task.getResult();
					if (data != null) {
						ChannelCache cache = DataManager.getInstance().getChannelCache();
						// A new empty cache replaces the old one only when none exists or its
						// userId equals the returned id.
						if (cache == null || cache.userId == data.id) {
							cache = new ChannelCache();
							DataManager.getInstance().setChannelCache(cache);
							DataManager.getInstance().setChannelData(data);
							data.save();
						}
					}
					AutoFetchManager.reset();
					// The result of this request is handled in handleChannelSaveResult, which sets
					// homeReady.
					WelcomeRequest t = new WelcomeRequest(callback);
					t.execute();
					handleTask(t);
				} else {
					Logger.w(TAG, "user login failed with errorcode:" + res);
					startLoginActivity();
				}
			}
		}
	}

	private void handleAutoLoginResult(ChannelsRequest task) {
		if (task.getTaskStatus().isSuccess()) {
			if (task.getApiResult().isSuccess()) {
				ChannelData dat = task.getResult();
				DataManager.getInstance().setChannelData(dat);
				dat.save();
				loginAsUserOrDevice(dat);
			} else {
				// Code 32 retries auto-login with a generated id; any other API failure goes back
				// to fetchUserOrLogin.
				if (task.getApiResult().getCode() == 32) {
					loginAsUserOrDevice(null);
				} else {
					fetchUserOrLogin();
				}
			}
		} else {
			fetchUserOrLogin();
		}
	}

	public void registerTopUiReceiver() {
		UpdateChecker uc = new UpdateChecker(this, listener, false);
		uc.check();
		AutoFetchManager.markUpdateChecked();
	}

	/**
	 * Checked once per second until homeReady turns true.
	 */
	private void launchHomeOrWait() {
		if (homeReady) {
			startHomeActivity();
		} else {
			handler.postDelayed(new WelcomeCheckTask(this), 1000L);
		}
	}

	private void startLoginActivity() {
		Intent intent = new Intent(WelcomeActivity.this,
				UserGuideActivity.class);
		String u = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(u);
		intent.putExtra("uuid", u);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result only shows a toast; homeReady stays false and launchHomeOrWait keeps
		// polling.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			homeReady = true;
		} else {
			Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void startAfterDelay(long delay) {
		if (!isFinishing()) {
			if (delay < 1) {
				startAddChannelGuide();
			} else {
				handler.postDelayed(new WelcomeLaunchTask(this), delay);
			}
		}
	}

	private void resumeLogin(ChannelData dat) {
		if (dat.accountType == 2 && dat.token != null) {
			registerUser(dat);
		} else {
			ChannelSaveRequest task = new ChannelSaveRequest(callback);
			task.setLoginParams(dat.userName, dat.password);
			task.execute();
		}
	}

	private void registerUser(ChannelData dat) {
		// The budget of 4 allows 5 attempts, because the check is for below zero, before the guide
		// opens.
		if (redirectRetries < 0) {
			startAddChannelGuide();
			finish();
		} else {
			redirectRetries--;
			ConfigRequest task = new ConfigRequest(callback);
			// Default expiry is now plus 31536000 milliseconds; it is replaced when expireTime
			// parses as a long.
			long deltaTime = 31536000L
					+ System.currentTimeMillis();
			try {
				deltaTime = Long.valueOf(dat.expireTime);
			} catch (Exception e) {
			}

			task.setTokenParams(dat.thirdPartyId, dat.token, deltaTime, 0);
			task.execute();
		}
	}

	// first launch goes to the channel guide; a known user resumes login
	private void unregisterTopUiReceiver() {
		boolean loginFinished = Prefs.getBoolean("login_finished");
		HipuApplication.getInstance().setLoggedIn(false);
		DataManager.getInstance().load();
		ChannelData dat = DataManager.getInstance().getChannelData();
		if (!loginFinished) {
			startTime = System.currentTimeMillis();
			// More than one cached guide channel skips the network and opens the guide after 1200
			// ms.
			if (DataManager.getInstance().guideChannels != null
					&& DataManager.getInstance().guideChannels.size() > 1) {
				startAfterDelay(1200L);
			} else {
				fetchUserOrLogin();
			}
		} else if (dat != null && dat.id >= 1) {
			// This poll opens the home screen as soon as homeReady is true.
			handler.postDelayed(new WelcomeCheckTask(this), 1200L);
			ChannelCache cache = DataManager.getInstance().getChannelCache();
			// An empty channel cache is cleared and refilled with the default channels.
			if (cache != null && cache.getChannelCount() < 1) {
				DataManager.getInstance().clearChannelCache();
				DataManager.getInstance().loadDefaultChannels();
			}
			if (AutoFetchManager.needsLogin()) {
				resumeLogin(dat);
				homeReady = false;
			} else {
				homeReady = true;
				if (dat.accountType == 2 && TextUtils.isEmpty(dat.token)) {
					HipuApplication.getInstance().resetAccount();
				}
			}
		} else {
			startAddChannelGuide();
		}
	}

	private void fetchChannels() {
		// The check is for below zero, so a budget of 5 allows 6 fetches before the error shows.
		if (channelRetries < 0) {
			showLoadError();
		} else {
			channelRetries--;
			ChannelListTask t = new ChannelListTask(callback, 3, null);
			handleTask(t);
			t.execute();
		}
	}

	private void fetchUserOrLogin() {
		// One call can use up two retries: one here and one before the ChannelsRequest.
		if (loginRetries < 0) {
			showLoadError();
		} else {
			loginRetries--;
			ChannelData dat = DataManager.getInstance().getChannelData();
			if (dat != null && dat.id > 0) {
				loginAsUserOrDevice(dat);
			} else {
				if (loginRetries < 0) {
					Toast.makeText(this, R.string.network_error_retry,
							Toast.LENGTH_LONG).show();
				} else {
					loginRetries--;
					ChannelsRequest t = new ChannelsRequest(callback);
					handleTask(t);
					t.execute();
				}
			}
		}
	}

	private void loginAsUserOrDevice(ChannelData dat) {
		if (userRetries < 0) {
			showLoadError();
		} else {
			userRetries--;
			requestMode = 1;
			ChannelSaveRequest t = new ChannelSaveRequest(callback);
			// A missing or negative id or an empty password logs in with a freshly generated id as
			// both user name and password.
			if (dat == null || dat.id < 0
					|| TextUtils.isEmpty(dat.password)) {
				String val = Timeouts.generateId();
				t.setAutoLoginParams(val, val);
			} else {
				t.setAutoLoginParams(dat.userName, dat.password);
			}
			handleTask(t);
			t.execute();
		}
	}

	private void showLoadError() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar);
		TextView txt = (TextView) findViewById(R.id.error);
		progress.setVisibility(View.GONE);
		txt.setVisibility(View.VISIBLE);
	}

	private void startHomeActivity() {
		Intent i = new Intent(this, SidebarHomeActivity.class);
		String u = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(u);
		i.putExtra("uuid", u);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		new AppEvent().openApp(this);
		Logger.d(TAG, "report start app ****");
	}

	private void startAddChannelGuide() {
		// Guards against a second launch; the flag is never cleared, so the guide opens at most
		// once.
		if (leaving) {
			return;
		}
		leaving = true;
		Intent i = new Intent(this, UserGuideAddChannelActivity.class);
		String u = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(u);
		i.putExtra("uuid", u);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		finish();
		new AppEvent().openApp(this);
		Logger.d(TAG, "report start app ****");
	}
}
