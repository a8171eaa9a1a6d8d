/*
 * Runs at app start and decides where to go next: either an update check or straight to
 * checkLoginState. On first launch checkLoginState heads for the add-channel guide, and for a
 * known user it heads for the home screen. Every request shares one callback object, and public
 * static forwarders let other classes reach the handle*Result methods, which chain the next step:
 * auto login, username or device login, third-party login, channel fetch or user-channel save.
 * Each chain has its own retry counter and ends in showLoadError or the guide when the counter
 * runs out. homeReady is the flag that lets launchHomeOrWait move on, and onDestroy drops the
 * handler's delayed tasks.
 */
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

import unnamed.UserLoginEvent;
import unnamed.LoginTask;
import unnamed.AccountLoginTask;
import unnamed.RecommendChannelsApi;
import unnamed.UserInfoApi;
import unnamed.AppState;
import unnamed.UserInfo;
import unnamed.ChannelCache;
import unnamed.AppEvent;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.WelcomeLaunchTask;
import unnamed.WelcomeCallback;
import unnamed.WelcomeTaskCallback;
import unnamed.WelcomeCheckTask;
import unnamed.UpdateChecker;
import unnamed.UpdateCheckListener;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.AutoFetchManager;
import unnamed.Prefs;

public class WelcomeActivity extends HipuBaseActivity {
	static final private String TAG = WelcomeActivity.class.getName();

	Handler handler = new Handler();
	/**
	 * Set by a finished channel save, by an OK result from the login screen, or by checkLoginState
	 * when no login is needed; launchHomeOrWait moves on only when it is true.
	 */
	boolean homeReady = false;
	boolean started = false;
	ProgressBar progressBar = null;
	/**
	 * Set only on first launch; handleChannelResult measures the elapsed time from it.
	 */
	long startTime = 0;
	/**
	 * Set to 1 by loginAsUserOrDevice; handleLoginResult reads LoginTask results differently in
	 * mode 1.
	 */
	int requestMode = 0;
	boolean leaving = false;
	/**
	 * With its test of < 0, the value 4 allows five third-party login attempts.
	 */
	private int redirectRetries = 4;

	UpdateCheckListener listener = new WelcomeCallback(this);

	/**
	 * These counters are tested with < 0, so 5 allows six tries (5, 4, 3, 2, 1, 0 each send) and
	 * the call that finds -1 fails; loginRetries can drop twice per call, see fetchUserOrLogin.
	 */
	int channelRetries = 5;
	int userRetries = 5;
	int loginRetries = 5;

	boolean initialized = false;

	TaskListener callback = new WelcomeTaskCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.showImageSetting = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		HipuApplication.getInstance().initEvents();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// The window's screen brightness is kept in the application.
		HipuApplication.getInstance().screenBrightness = attrs.screenBrightness;
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		if (AutoFetchManager.shouldCheckUpdate()) {
			checkForUpdate();
		} else {
			checkLoginState();
		}
	}

	/**
	 * Public static forwarders that let other classes reach this activity's private steps and
	 * result handlers.
	 */
	public static void callLaunchHome(WelcomeActivity act) {
		act.launchHomeOrWait();
	}

	public static void callCheckLoginState(WelcomeActivity handler) {
		handler.checkLoginState();
	}

	public static void callUntrackCallback(WelcomeActivity act, Task task) {
		act.untrackCallback(task);
	}

	public static void callStartAddChannelGuide(WelcomeActivity act) {
		act.startAddChannelGuide();
	}

	public static void callHandleAutoLoginResult(WelcomeActivity handler,
			UserLoginEvent task) {
		handler.handleAutoLoginResult(task);
	}

	public static void callHandleLoginResult(WelcomeActivity handler,
			LoginTask task) {
		handler.handleLoginResult(task);
	}

	public static void callHandleOtherAccountResult(WelcomeActivity handler,
			AccountLoginTask task) {
		handler.handleOtherAccountResult(task);
	}

	public static void callHandleChannelResult(WelcomeActivity handler,
			RecommendChannelsApi task) {
		handler.handleChannelResult(task);
	}

	public static void callHandleChannelSaveResult(WelcomeActivity act,
			UserInfoApi t) {
		act.handleChannelSaveResult(t);
	}

	private void handleChannelSaveResult(UserInfoApi task) {
		// Set before the result is checked, so a failed save still lets the home screen open.
		homeReady = true;
		if (task.getResult().isSuccess() && task.getApiResult().isSuccess()) {
			List channels = task.getUserChannels();
			// Only a non-empty list is merged into the cache and saved.
			if (channels != null && channels.size() > 0) {
				ChannelCache cache = AppState.getInstance().getChannelCache();
				if (cache != null) {
					cache.addChannels(channels);
				}
				AppState.getInstance().saveUserData();
			}
		}
	}

	private void handleChannelResult(RecommendChannelsApi task) {
		if (task.getResult().isSuccess() && task.getApiResult().isSuccess()) {
			LinkedList myChannels = task.getChannels();
			// Stored even when null or empty; only a non-empty list leads to the guide.
			AppState.getInstance().guideChannels = myChannels;
			if (myChannels != null && myChannels.size() > 0) {
				// Keeps the welcome screen up for at least 1200 ms from startTime. For example,
				// after 500 ms the guide waits 700 ms more; after 1500 ms the delay is -300 and
				// the guide opens at once.
				startAfterDelay(1200 - (System.currentTimeMillis() - startTime));
				return;
			}
		}
		// A failure or an empty list fetches again, until channelRetries runs out.
		fetchChannels();
	}

	private void handleOtherAccountResult(AccountLoginTask task) {
		// A failed transport result ends this chain here, with no retry and no error view.
		if (task.getResult().isSuccess()) {
			if (task.getApiResult().isSuccess()) {
				UserInfo dat = task.getUserInfo();
				AppState.getInstance().setAccount(dat);
				AutoFetchManager.reset();
				startHomeActivity();
			} else {
				// Code 34 opens the channel guide and finishes; other codes log in again.
				if (task.getApiResult().getCode() == 34) {
					startAddChannelGuide();
					finish();
					return;
				}
				loginOtherAccount(AppState.getInstance().getAccount());
			}
		}
	}

	private void handleLoginResult(LoginTask task) {
		// Mode 1 is set by loginAsUserOrDevice; any other value takes the branch below.
		if (requestMode == 1) {
			if (task.getResult().isSuccess() && task.getApiResult().isSuccess()) {
				UserInfo data = task.getUserInfo();
				if (data != null) {
					AppState.getInstance().setAccount(data);
					data.save();

					AutoFetchManager.reset();
					fetchChannels();
					return;
				}
			}
			// A failure, or a success without a user, retries as a device login.
			loginAsUserOrDevice(null);
		} else {
			if (!task.getResult().isSuccess()) {
				int reason = task.getResult().getCode();
				Logger.i(TAG, "task finished with errcode=" + reason);
				// Only transport codes 3 and 4 show the error view; other codes leave the screen
				// as it is.
				if (reason == 4 || reason == 3) {
					showLoadError();
				}
			} else {
				int res = task.getApiResult().getCode();
				if (res == 0) {
					UserInfo data = task.getUserInfo();
					if (data != null) {
						ChannelCache cache = AppState.getInstance().getChannelCache();
						// A new empty cache replaces the old one only when none exists or it
						// belongs to another user; the returned user is stored either way.
						if (cache == null || cache.userId != data.userId) {
							cache = new ChannelCache();
							AppState.getInstance().saveChannelData(cache);
						}
						AppState.getInstance().setAccount(data);
						data.save();
					}
					AutoFetchManager.reset();
					// handleChannelSaveResult takes a UserInfoApi result, and that method is what
					// sets homeReady.
					UserInfoApi t = new UserInfoApi(callback);
					t.execute();
					trackCallback(t);
				} else {
					Logger.w(TAG, "user login failed with errorcode:" + res);
					// A non-zero code sends the user to the login screen with request code 101.
					startLoginActivity();
				}
			}
		}
	}

	private void handleAutoLoginResult(UserLoginEvent task) {
		if (task.getResult().isSuccess()) {
			if (task.getApiResult().isSuccess()) {
				UserInfo dat = task.getUserInfo();
				AppState.getInstance().setAccount(dat);
				dat.save();
				// The new user then logs in with its username and credits.
				loginAsUserOrDevice(dat);
			} else {
				// Code 32 switches to a device login; other codes retry the auto login.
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

	public void checkForUpdate() {
		UpdateChecker uc = new UpdateChecker(this, listener, false);
		uc.check();
		AutoFetchManager.markUpdateChecked();
	}

	/**
	 * Checked once per second until homeReady turns true; onDestroy removes a pending check.
	 */
	private void launchHomeOrWait() {
		if (homeReady) {
			startHomeActivity();
		} else {
			// Posted on the handler, so onDestroy can cancel it.
			handler.postDelayed(new WelcomeCheckTask(this), 1000L);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void startLoginActivity() {
		Intent intent = new Intent(WelcomeActivity.this,
				UserGuideActivity.class);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(uuid);
		intent.putExtra("uuid", uuid);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including other request codes, only shows the please-login toast.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			homeReady = true;
		} else {
			Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void startAfterDelay(long delay) {
		if (!isFinishing()) {
			// A delay below 1 ms opens the guide at once instead of posting a task.
			if (delay < 1) {
				startAddChannelGuide();
			} else {
				handler.postDelayed(new WelcomeLaunchTask(this), delay);
			}
		}
	}

	private void resumeLogin(UserInfo dat) {
		// Third-party accounts with a token use the third-party login; all others use username and
		// credits.
		if (dat.accountType == 2 && dat.token != null) {
			loginOtherAccount(dat);
		} else {
			LoginTask task = new LoginTask(callback);
			task.setCredentials(dat.username, dat.credits);
			task.execute();
		}
	}

	private void loginOtherAccount(UserInfo dat) {
		// Example: starting from 4, the calls take it to 3, 2, 1, 0 and -1 and send five requests;
		// the sixth call gives up and opens the guide.
		if (redirectRetries < 0) {
			startAddChannelGuide();
			finish();
		} else {
			redirectRetries--;
			AccountLoginTask task = new AccountLoginTask(callback);
			// Default expiry; the parse below replaces it, and any exception, including one from a
			// null value, keeps it.
			long expireTime = 31536000L
					+ System.currentTimeMillis();
			try {
				expireTime = Long.valueOf(dat.thirdPartyExpire);
			} catch (Exception e) {
			}

			task.setOtherAccount(dat.thirdPartyUid, dat.token, expireTime, 0);
			task.execute();
		}
	}

	// first launch goes to the channel guide; a known user resumes login
	private void checkLoginState() {
		boolean loginFinished = Prefs.getBoolean("login_finished");
		HipuApplication.getInstance().setLoaded(false);
		AppState.getInstance().init();
		UserInfo dat = AppState.getInstance().getAccount();
		// First launch: with more than one cached guide channel, the network is skipped and the
		// guide opens after 1200 ms.
		if (!loginFinished) {
			startTime = System.currentTimeMillis();
			if (AppState.getInstance().guideChannels != null
					&& AppState.getInstance().guideChannels.size() > 1) {
				startAfterDelay(1200L);
			} else {
				fetchUserOrLogin();
			}
		} else if (dat != null && dat.userId >= 1) {
			// A delayed WelcomeCheckTask is posted before the login state below is settled.
			handler.postDelayed(new WelcomeCheckTask(this), 1200L);
			ChannelCache cache = AppState.getInstance().getChannelCache();
			// An existing but empty cache is replaced by the default channels.
			if (cache != null && cache.getChannelCount() < 1) {
				AppState.getInstance().clearChannelCache();
				AppState.getInstance().loadDefaultChannels();
			}
			// When a login is needed, homeReady stays false until the login chain sets it;
			// otherwise the home screen can open right away.
			if (AutoFetchManager.needsLogin()) {
				resumeLogin(dat);
				homeReady = false;
			} else {
				homeReady = true;
				// A third-party account without a token asks the application to log in, without
				// holding back the home screen.
				if (dat.accountType == 2 && TextUtils.isEmpty(dat.token)) {
					HipuApplication.getInstance().loginIfNeeded();
				}
			}
		} else {
			// Login finished but no valid stored user, so go to the guide.
			startAddChannelGuide();
		}
	}

	private void fetchChannels() {
		// Example: starting from 5, six calls send requests and the seventh shows the error view.
		if (channelRetries < 0) {
			showLoadError();
		} else {
			channelRetries--;
			RecommendChannelsApi t = new RecommendChannelsApi(callback, 3, null);
			trackCallback(t);
			t.execute();
		}
	}

	private void fetchUserOrLogin() {
		// One call can use up two retries: one here and one before the UserLoginEvent.
		if (loginRetries < 0) {
			showLoadError();
		} else {
			loginRetries--;
			UserInfo dat = AppState.getInstance().getAccount();
			// A stored user skips the auto login and logs in directly with its credentials.
			if (dat != null && dat.userId > 0) {
				loginAsUserOrDevice(dat);
			} else {
				// Example with no stored user: starting from 5, the calls take it 5→3, 3→1 and
				// 1→-1, and each one sends; the fourth call shows the error view. Failing this
				// second check shows a toast instead of the error view.
				if (loginRetries < 0) {
					Toast.makeText(this, R.string.network_error_retry,
							Toast.LENGTH_LONG).show();
				} else {
					loginRetries--;
					UserLoginEvent t = new UserLoginEvent(callback);
					trackCallback(t);
					t.execute();
				}
			}
		}
	}

	private void loginAsUserOrDevice(UserInfo dat) {
		// Example: starting from 5, six logins are sent before the error view.
		if (userRetries < 0) {
			showLoadError();
		} else {
			userRetries--;
			requestMode = 1;
			LoginTask t = new LoginTask(callback);
			// Without usable stored credentials, a generated device id is used as both login
			// values.
			if (dat == null || dat.userId < 0
					|| TextUtils.isEmpty(dat.credits)) {
				String val = DeviceInfo.generateId();
				t.setLoginCredentials(val, val);
			} else {
				t.setCredentials(dat.username, dat.credits);
			}
			trackCallback(t);
			t.execute();
		}
	}

	private void showLoadError() {
		// Swaps the progress bar for the error text; nothing here retries.
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar);
		TextView txt = (TextView) findViewById(R.id.error);
		progress.setVisibility(View.GONE);
		txt.setVisibility(View.VISIBLE);
	}

	private void startHomeActivity() {
		Intent i = new Intent(this, SidebarHomeActivity.class);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(uuid);
		i.putExtra("uuid", uuid);
		startActivity(i);
		// The finish call takes this screen off the back stack, so back does not return to it.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		new AppEvent().openApp(this);
		Logger.d(TAG, "report start app ****");
	}

	private void startAddChannelGuide() {
		// Only the first call opens the guide; later calls return without doing anything.
		if (leaving) {
			return;
		}
		leaving = true;
		Intent i = new Intent(this, UserGuideAddChannelActivity.class);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(uuid);
		i.putExtra("uuid", uuid);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		finish();
		new AppEvent().openApp(this);
		Logger.d(TAG, "report start app ****");
	}
}
