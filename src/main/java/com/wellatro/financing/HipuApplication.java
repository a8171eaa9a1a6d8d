/*
 * Application singleton that holds process-wide state for the app: device IDs, network info, page
 * history, a tag list, timing counters and login status. onCreate loads preferences and the saved
 * account into AppState and registers a connectivity receiver. It also dispatches a time-sync
 * request, schedules a repeating alarm that starts HipuService, and loads or fetches topic tags.
 * Every request it sends reports to the one shared TaskListener. Static methods that take the
 * instance as an argument let other classes read and change private fields such as retryLeft,
 * loginInProgress and the timing counters.
 */
package com.wellatro.financing;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.Stack;

import unnamed.ActivityLifecycleListener;
import unnamed.NetworkChangeReceiver;
import unnamed.AppTaskCallback;
import unnamed.ConfigFetcher;
import unnamed.LoginTask;
import unnamed.AccountLoginTask;
import unnamed.ChannelEvent;
import unnamed.SystimeSyncApi;
import unnamed.EnablePushRequest;
import unnamed.AppState;
import unnamed.UserInfo;
import unnamed.NewsDatabase;
import unnamed.ReportLogger;
import unnamed.TaskListener;
import unnamed.DownloadState;
import unnamed.DeviceInfo;
import unnamed.LocationUtils;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.AutoFetchManager;
import unnamed.Prefs;
import unnamed.FileUtils;

public class HipuApplication extends Application {

  /**
   * Set in the constructor, so getInstance returns null until the framework has created the
   * Application object.
   */
  private static HipuApplication instance;
  private final String className = HipuApplication.class.getName();
  private boolean foreground = true;
  private int networkType = 0;
  public int activeCount = 0;
  DisplayMetrics displayMetrics = new DisplayMetrics();
  private boolean sessionActive = false;
  private boolean loaded = false;
  private long foregroundTime = 0;
  private long lastTime = 0;
  private long launchTime = 0;
  private long elapsedTime = 0;
  private String deviceId = null;
  private String imei = null;
  private String uuid = null;
  public int pendingCount = 0;

  public boolean nightMode = false ;
  public float screenBrightness = 0.5f;
  public String previousPage = null;
  public String currentPage = null;
  public String moreTopicTags = null;
  public int userId = -1;

  public boolean debugMode = false;
  public boolean pushEnabled = false;
  public boolean locked = false;
  /**
   * Holds pages older than previousPage. navigateTo pushes onto it and goBack pops from it, so
   * currentPage, previousPage and this stack together form one back history.
   */
  private Stack pageStack = new Stack();

  public String networkName = "unknown";
  public DownloadState downloadState = new DownloadState();

  private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
  /**
   * requestLogin decrements this before each third-party login attempt. Starting from 6, it allows
   * five dispatches (5 down to 1) before the value reaches 0 and the re-login broadcast is sent
   * instead.
   */
  private int retryLeft = 6;
  /**
   * Keeps loginIfNeeded from starting overlapping logins. It is set under the instance lock and
   * cleared when a login path ends without sending a request, or by broadcastLoginAgain.
   */
  private boolean loginInProgress = false;

  /**
   * Shared listener handed to every request dispatched from this class: login, time sync, config,
   * channel tags and log upload.
   */
  TaskListener callback = new AppTaskCallback(this);

  private boolean internalReport = false;
  private boolean testUI = false;

  public LinkedList tagList = new LinkedList<String>();

  public HipuApplication() {
    instance = this;
  }

  public static void triggerLoginAgain(HipuApplication app) {
    app.broadcastLoginAgain();
  }

  public static HipuApplication getInstance() {
    return instance;
  }

  public static boolean setSessionActive(HipuApplication app, boolean flag) {
    app.sessionActive = flag;
    return flag;
  }

  public static int setRetryLeft(HipuApplication app, int value) {
    app.retryLeft = value;
    return value;
  }

  public static int setTopicRetries(HipuApplication app, int value) {
    app.topicRetries = value;
    return value;
  }

  public static void triggerLogin(HipuApplication app, UserInfo acctInfo) {
    app.requestLogin(acctInfo);
  }

  /**
   * Returns lastTime and then increments it, so a caller that sees 1000 leaves 1001 behind.
   */
  public static long takeLastTime(HipuApplication app) {
    return app.lastTime++;
  }

  public static long getForegroundTime(HipuApplication app) {
    return app.foregroundTime;
  }

  public static long setForegroundTime(HipuApplication app, long value) {
    app.foregroundTime = value;
    return value;
  }

  /**
   * Adds to the running total and returns the new total.
   */
  public static long addForegroundTime(HipuApplication app, long value) {
    return app.foregroundTime += value;
  }

  public static long getLaunchTime(HipuApplication app) {
    return app.launchTime;
  }

  public static long setLaunchTime(HipuApplication app, long value) {
    app.launchTime = value;
    return value;
  }

  public static long addElapsedTime(HipuApplication app, long value) {
    return app.elapsedTime += value;
  }

  public static boolean setLoginInProgress(HipuApplication app, boolean flag) {
    app.loginInProgress = flag;
    return flag;
  }

  /**
   * Uses the private preferences file "hipu" and writes synchronously with commit. The flag is
   * therefore on disk when this returns, and readInternalReport reads the same key back.
   */
  private void saveInternalReport(boolean flag) {
    SharedPreferences settings = getSharedPreferences("hipu", 0);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("enableInternalReport", flag);
    editor.commit();
  }

  private void saveTestUI(boolean flag) {
    SharedPreferences settings = getSharedPreferences("hipu", 0);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("enableTestUI", flag);
    editor.commit();
  }

  private void logDisplayDensity() {
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    display.getMetrics(displayMetrics);
    Logger.verbose("****", "*** display density=" + displayMetrics.scaledDensity);
  }

  /**
   * Any network type other than Wi-Fi, including no connection, falls back to the carrier name. It
   * falls back to "Unknown" only when there is no telephony service.
   */
  private void updateNetworkName() {
    if (NetworkUtil.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
      networkName = "WIFI";
    }
    else {
      TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      if (tm != null)
        networkName = tm.getNetworkOperatorName();
      else
        networkName = "Unknown";
    }
  }

  private void broadcastLoginAgain() {
    // The user logs in from the screen this opens, so no automatic login is left running.
    loginInProgress = false;
    Intent intent = new Intent();
    intent.setAction("com.wellatro.financing.show_in_top_ui");
    intent.putExtra("action_type", "login_again");
    // Records the current account's user id before the broadcast goes out.
    userId = AppState.getInstance().getAccount().userId;
    getApplicationContext().sendBroadcast(intent);
  }

  private boolean readInternalReport() {
    SharedPreferences settings = getSharedPreferences("hipu", 0);
    return settings.getBoolean("enableInternalReport", false);
  }

  private boolean readTestUI() {
    SharedPreferences settings = getSharedPreferences("hipu", 0);
    return settings.getBoolean("enableTestUI", false);
  }

  /**
   * Steps one page back: previous becomes current, and the next older page comes off the stack. On
   * an empty stack, pop throws EmptyStackException, which is caught so that previousPage becomes
   * null.
   */
  public void goBack() {
    currentPage = previousPage;
    try {
      previousPage = (String) pageStack.pop();
    } catch (Exception e) {
      previousPage = null;
    }
  }

  /**
   * Matches exact strings only and skips null or empty entries, so a null or empty tag always
   * returns false.
   */
  public boolean hasTag(String tag) {
    for (Object t : tagList) {
      String tt = (String) t;
      if (!TextUtils.isEmpty(tt) && tt.equals(tag)) {
        return true;
      }
    }
    return false;
  }

  public void addTag(String tag) {
    tagList.add(tag);
  }

  /**
   * Matches by suffix rather than equality, so removing "b" also removes "ab". Only the first
   * match is removed. Returning right after the removal keeps the iterator from being used on the
   * changed list.
   */
  public void removeTag(String tag) {
    int index = 0;
    for (Object t : tagList) {
      String tt = (String) t;
      if (!TextUtils.isEmpty(tt) && tt.endsWith(tag)) {
        tagList.remove(index);
        return;
      }
      index++;
    }
  }

  public void setNetworkType(int networkType) {
    this.networkType = networkType;
  }

  public void setLoaded(boolean flag) {
    this.loaded = flag;
  }

  public void setForeground(boolean flag) {
    foreground = flag;
  }

  public void setInternalReport(boolean flag) {
    internalReport = flag;
    saveInternalReport(flag);
  }

  public void setTestUI(boolean flag) {
    testUI = flag;
    saveTestUI(flag);
  }

  /**
   * Posts the task to the main looper's queue, so it runs later on the main thread even when this
   * is called from the main thread.
   */
  public void runOnMainThread(Runnable task) {
    Handler handler = new Handler(getMainLooper());
    if (handler != null) {
      handler.post(task);
    }
  }

  // Returns the time accumulated since the last call and restarts the measurement.
  public long takeElapsedTime() {
    Date now = new Date();
    long elapsed;
    // Below API 14, the result is the wall-clock time since lastTime: with lastTime at 1000 and
    // now at 4000, it returns 3000. From API 14 on, it returns whatever addElapsedTime has
    // accumulated and resets that to 0. Both branches restart from the current time.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      elapsedTime = now.getTime() - lastTime;
      elapsed = elapsedTime;
      lastTime = now.getTime();
    } else {
      elapsed = elapsedTime;
      elapsedTime = 0;
      lastTime = now.getTime();
    }
    return elapsed;
  }

  public long getLastTime() {
    return lastTime;
  }

  public DisplayMetrics getDisplayMetrics() {
    return displayMetrics;
  }

  public boolean isForeground() {
    return foreground;
  }

  public int getNetworkType() {
    return networkType;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isInternalReport() {
    return internalReport;
  }

  public boolean isTestUI() {
    return testUI;
  }

  /**
   * A null page or the current page is ignored. Example: current A, previous null; going to B
   * gives previous A, current B; going to C pushes A and gives previous B, current C. A later
   * goBack restores current B, previous A.
   */
  public void navigateTo(String page) {
    if (page == null || page.equals(this.currentPage))
      return;
    if (previousPage != null) {
      pageStack.push(previousPage);
    }
    previousPage = this.currentPage;
    this.currentPage = page;
  }

  public void initSdk() {
    LocationUtils.init(this);
  }

  public void loginIfNeeded() {
    // The check-and-set is the only part done under the lock, so exactly one concurrent caller
    // gets past it; the rest of the method runs unlocked.
    synchronized (this) {
      if (loginInProgress)
        return;
      loginInProgress = true;
    }
    UserInfo acctInfo = AppState.getInstance().getAccount();
    Logger.debug(className, "username=" + acctInfo.username);
    Logger.debug(className, "user credits=" + (acctInfo.credits != null ? "***" : null));
    Logger.debug(className, "user nickname=" + acctInfo.nickname);
    Logger.debug(className, "account_type" + acctInfo.accountType);

    // Account types 0 and 1 use name-based login. If there is neither credits nor an HG_/hg_
    // prefix, nothing is sent, no re-login broadcast is made and the login ends at once.
    if (acctInfo.accountType == 0 || acctInfo.accountType == 1) {
      if (acctInfo.username != null) {
        if (acctInfo.credits != null) {
          // we have user credits
          Logger.debug(className, "Login with name & credits");
          LoginTask req = new LoginTask(callback);
          req.setCredentials(acctInfo.username, acctInfo.credits);
          req.dispatch();
        } else if (acctInfo.username.startsWith("HG_") || acctInfo.username.startsWith("hg_")) {
          // hide account
          Logger.debug(className, "Login with hide account");
          LoginTask req = new LoginTask(callback);
          // A hidden account passes its username in both credential arguments.
          req.setLoginCredentials(acctInfo.username, acctInfo.username);
          req.dispatch();
        } else {
          loginInProgress = false;
        }
      } else {
        loginInProgress = false;
      }
      return;
    }

    // Third-party accounts need both a token and a third-party uid. If either is missing, the user
    // is sent to the login screen.
    if (acctInfo.accountType == 2) {
      if (!TextUtils.isEmpty(acctInfo.token) && !TextUtils.isEmpty(acctInfo.thirdPartyUid)) {
        requestLogin(acctInfo);
      }
      else {
        broadcastLoginAgain();
      }
      return;
    }

    // Any other account type goes straight to the re-login broadcast.
    broadcastLoginAgain();
  }

  private void requestLogin(UserInfo acctInfo) {
    // The decrement happens before the check, so the call that brings retryLeft to 0 sends nothing
    // and broadcasts instead.
    retryLeft--;
    if (retryLeft > 0) {
      AccountLoginTask req = new AccountLoginTask(callback);
      // Integer.valueOf throws NumberFormatException if thirdPartyExpire is not numeric.
      req.setOtherAccount(acctInfo.thirdPartyUid, acctInfo.token, Integer.valueOf(acctInfo.thirdPartyExpire).intValue(), 0);
      req.dispatch();
    } else {
      broadcastLoginAgain();
    }
  }

  public void initEvents() {
    ReportLogger.rotateLogs();
    ReportLogger.sendLog(callback);
  }

  public String getAppDeviceId() {
    if (deviceId == null) {
      deviceId = DeviceInfo.getDeviceId();
    }
    return deviceId;
  }

  public String getImei() {
    if (imei == null) {
      imei = DeviceInfo.getImei();
    }
    return imei;
  }

  public String getUuid() {
    if (uuid == null) {
      uuid = DeviceInfo.getUuid();
    }
    return uuid;
  }

  public void scheduleAlarm() {
    UserInfo acctInfo = AppState.getInstance().getAccount();
    // Push is re-enabled on the server only when push is on and the account has a positive user
    // id.
    if (AppState.getInstance().pushEnabled && acctInfo.userId > 0) {
      EnablePushRequest pushCall =
              new EnablePushRequest(null);
      pushCall.setPushEnabled(true);
      pushCall.dispatch();
    }

    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    // Uses the elapsed-realtime clock with wakeup. The service first fires 5 minutes (300000 ms)
    // from now and then every 30 minutes (1800000 ms). Since the PendingIntent uses request code 0
    // and the same intent every time, a later call replaces the earlier alarm instead of adding a
    // second one.
    int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
    long timeToRefresh = SystemClock.elapsedRealtime();
    Intent i = new Intent(this, HipuService.class);
    PendingIntent alarmIntent = PendingIntent.getService(this, 0, i, 0);
    alarmManager.setRepeating(alarmType, timeToRefresh + 5 * 60 * 1000, 30 * 60 * 1000, alarmIntent);
  }

  @Override
  public void onCreate() {
    Logger.info(className, "HipuApplication onCreate");
    super.onCreate();

    nightMode = Prefs.getBoolean("nightMode", false);
    FileUtils.init();
    initSdk();

    this.foreground = NetworkUtil.isConnected();
    networkType = NetworkUtil.getNetworkType();

    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    logDisplayDensity();

    AppState.getInstance().init();
    AppState.getInstance().setAccount(UserInfo.load());
    SystimeSyncApi timeSync = new SystimeSyncApi(callback);
    timeSync.dispatch();

    // Baseline for takeElapsedTime and the timing counters.
    lastTime = new Date().getTime();

    // Lifecycle callbacks exist only from API 14. takeElapsedTime uses the same version split.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
    }

    scheduleAlarm();

    // Restores the flags that setInternalReport and setTestUI saved to preferences.
    internalReport = readInternalReport();
    testUI = readTestUI();
    updateNetworkName();
    getMoreTopicTags();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    UserInfo acctInfo = AppState.getInstance().getAccount();
    // Saves the account before the receiver is unregistered and the databases are closed.
    acctInfo.save();
    unregisterReceiver(connectivityReceiver);
    NewsDatabase.closeDatabases();
  }

  public void fetchConfig() {
    ConfigFetcher fetcher = new ConfigFetcher(callback);
    fetcher.dispatch();
  }

  /**
   * Uses the cached field first, then preferences, and fetches only when both are null. When a
   * value is already cached, a refresh the fetch manager asks for resets the retry budget to 4.
   * The return is the value held at call time; a fetch started here does not change what this call
   * returns.
   */
  public String getMoreTopicTags() {
    if (moreTopicTags == null) {
      moreTopicTags = Prefs.getString("moreTopicTags");
      if (moreTopicTags == null) {
        fetchTopicTags();
      }
    } else if (AutoFetchManager.shouldRefresh()) {
      topicRetries = 4;
      fetchTopicTags();
    }
    return moreTopicTags;
  }

  /**
   * The check comes before the decrement, so from 4 this allows five dispatches (at 4, 3, 2, 1 and
   * 0) before the value reaches -1 and fetching stops. getMoreTopicTags and setTopicRetries reset
   * it.
   */
  private int topicRetries = 4;

  public void fetchTopicTags() {
    if (topicRetries >= 0) {
      topicRetries--;
      ChannelEvent channelEvent = new ChannelEvent(callback);
      channelEvent.dispatch();
    }
  }
}
