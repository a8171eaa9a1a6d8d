/*
 * Runs the app's startup and sign-in flows under Robolectric through AppHost, then checks the
 * requests the server recorded, the values in Prefs and the account in AppState. Each test starts
 * an activity, runs the main looper with run or runUntil until a target screen appears, and clicks
 * views or grid items the way a user would. The server comes from AppTestRunner, and tests that
 * change its sessions, users or revoked tokens lock its state object first. Requests are read back
 * by path with received(path), and each one exposes param(name) and json().
 */
package com.wellatro.financing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.wellatro.financing.ui.guide.*;
import com.wellatro.financing.ui.settings.LoginActivity;
import com.wellatro.financing.ui.sidebar.NoticeActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;
import unnamed.AppState;
import unnamed.Channel;
import unnamed.DeviceInfo;
import unnamed.Prefs;
import unnamed.UserInfo;

@RunWith(AppTestRunner.class)
public class StartupTest {
	/**
	 * JUnit makes a new StartupTest instance for each test method, so every test gets its own
	 * AppHost.
	 */
	private final AppHost host = new AppHost();

	private static StubServer server() {
		return AppTestRunner.server;
	}

	/**
	 * Fails after ms milliseconds if no activity of cls exists, naming the current activity and
	 * every request received so it is clear where the flow stopped; otherwise returns the activity
	 * that was found.
	 */
	private <T extends Activity> T reach(Class<T> cls, long ms) {
		boolean ok = host.runUntil(() -> host.find(cls) != null, ms);
		assertTrue("no " + cls.getSimpleName() + ", at " + host.current() + " after " + server().received(), ok);
		return host.find(cls);
	}

	/**
	 * Searches depth-first and returns the first TextView whose whole text equals text exactly;
	 * returns null if none matches, and tap would then throw a NullPointerException.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Clicks the view that shows text in the current activity, then runs the host for 100 ms so
	 * the work the click posts gets done.
	 */
	private void tap(String text) {
		withText(host.current().getWindow().getDecorView(), text).performClick();
		host.run(100);
	}

	/**
	 * Builds a fresh item view from the adapter and passes i as both position and id, so the
	 * grid's listener must not depend on real adapter ids.
	 */
	private static void pick(GridView grid, int i) {
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/**
	 * Each element must be a Channel; anything else throws ClassCastException.
	 */
	private static List<String> names(List<?> channels) {
		List<String> out = new ArrayList<String>();
		for (Object c : channels) {
			out.add(((Channel) c).name);
		}
		return out;
	}

	/** Ends the server's sessions; with a password, the account's stored login is refused too (code 31). */
	private void expireSessions(String password) {
		// Clearing sessions makes every session the app holds unknown to the server. With a
		// password, the stored user also becomes accountType 1 with a different password, so
		// logging in again with the saved credentials fails.
		synchronized (server().state()) {
			server().state().sessions.clear();
			if (password != null) {
				Store.User u = server().state().user(AppState.getInstance().getAccount().username);
				u.accountType = 1;
				u.password = password;
			}
		}
	}

	/** Another install already registered this device's guest name, so user/register answers 32. */
	private void takeDeviceName() {
		// The id 900 is checked again in rolesFallBackToDeviceLoginWhenDeviceNameTaken, and the
		// username and password are both the device id.
		Store.User u = new Store.User();
		u.id = 900;
		u.username = u.password = DeviceInfo.getDeviceId();
		synchronized (server().state()) {
			server().state().users.put(u.id, u);
		}
	}

	@Test
	public void appStartSyncsTimeLoadsTopicsAndSchedulesAlarm() {
		// A non-null moreTopicTags marks that topics have loaded; the alarm must repeat every 30 *
		// 60 * 1000 = 1,800,000 ms and target HipuService.
		assertTrue(host.runUntil(() -> Prefs.getString("moreTopicTags") != null, 10000));
		assertEquals("financing", server().received("appx/channel-exploration").get(0).param("appid"));
		assertFalse(server().received("config/systime-sync").isEmpty());
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(HipuService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void firstLaunchRegistersGuestAndSecondLaunchLogsInToHome() {
		host.toHome();
		String guest = server().received("user/register").get(0).param("username");
		assertTrue(guest.startsWith("HG_"));
		assertEquals(guest, server().received("user/login").get(0).param("username"));
		assertFalse(server().received("appx/channel-guidance").isEmpty());
		// Home is closed and last_login_time is zeroed before relaunching; the test then expects
		// exactly two user/login requests, the second with the same guest name.
		host.current().finish();
		host.run(200);
		Prefs.putLong("last_login_time", 0);
		host.start(WelcomeActivity.class);
		SidebarHomeActivity home = reach(SidebarHomeActivity.class, 20000);
		assertEquals(2, server().received("user/login").size());
		assertEquals(guest, server().received("user/login").get(1).param("username"));
		assertFalse(server().received("user/get-info").isEmpty());
		assertTrue(AppHost.texts(home).contains(home.getString(R.string.popular_news)));
	}

	@Test
	public void channelGuideWantsThreeThenHomeListsTheChosen() throws Exception {
		host.start(WelcomeActivity.class);
		UserGuideAddChannelActivity guide = reach(UserGuideAddChannelActivity.class, 30000);
		host.run(300);
		GridView grid = (GridView) guide.pageFrames[0].findViewById(R.id.grid);
		// Picks positions 2 to 6, and the test expects Next to show the select_3_channels toast
		// and send no channel/create. After position 9 is picked as well, the expected selection
		// is channels 0, 1 and 9, in that order.
		for (int i = 2; i < 7; i++) {
			pick(grid, i);
		}
		host.click(R.id.btnNext);
		assertEquals(guide.getString(R.string.select_3_channels), ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertTrue(server().received("channel/create").isEmpty());
		pick(grid, 9);
		List<Object> chosen = new ArrayList<Object>();
		chosen.add(guide.channels.get(0));
		chosen.add(guide.channels.get(1));
		chosen.add(guide.channels.get(9));
		host.click(R.id.btnNext);
		SidebarHomeActivity home = reach(SidebarHomeActivity.class, 30000);
		// The recorded body is parsed again as an org.json JSONObject, and the third created
		// channel must carry the id of channel 9.
		JSONArray sent = new JSONObject(server().received("channel/create").get(0).json().toString()).getJSONArray("created_channels");
		assertEquals(3, sent.length());
		assertEquals(((Channel) chosen.get(2)).id, sent.getJSONObject(2).getString("channel_id"));
		// Opens the left menu with toggle after a 1.5 s wait; every chosen channel name must then
		// be among the visible texts.
		host.run(1500);
		home.toggle();
		host.run(300);
		assertTrue(AppHost.texts(home).containsAll(names(chosen)));
		assertTrue(Prefs.getBoolean("login_finished"));
		home.finish();
		host.run(300);
		// A fresh launch must rebuild the channel cache with the same names in the same order.
		host.start(WelcomeActivity.class);
		reach(SidebarHomeActivity.class, 20000);
		host.run(1500);
		assertEquals(names(chosen), names(AppState.getInstance().getChannelCache().getChannels()));
	}

	@Test
	public void loginGuideFlipsImagesAndOpensAccountLoginAndGuestRoles() {
		UserGuideActivity guide = host.start(UserGuideActivity.class);
		ImageSwitcher images = (ImageSwitcher) guide.findViewById(R.id.imageSwitcher);
		View first = images.getCurrentView();
		// Advances the main looper 3.1 s, and the image switcher must show a different view by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertNotSame(first, images.getCurrentView());
		// Taps by exact label text, so these strings must match the layout's text word for word.
		tap("帐号登录");
		LoginActivity login = reach(LoginActivity.class, 3000);
		((EditText) login.findViewById(R.id.email)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.password)).setText("reader123");
		host.click(R.id.btnLogin);
		reach(SidebarHomeActivity.class, 20000);
		assertEquals("reader@example.com", AppState.getInstance().getAccount().username);
		assertTrue(Prefs.getBoolean("login_finished"));
		host.start(UserGuideActivity.class);
		tap("直接进入");
		reach(UserGuideRolesActivity.class, 3000);
	}

	@Test
	public void weiboSignInOfFreshUserShowsNameThenChannelPicker() {
		host.start(UserGuideActivity.class);
		host.click(R.id.btnWeibo);
		GuideWeiboTagsActivity tags = reach(GuideWeiboTagsActivity.class, 20000);
		StubServer.Received login = server().received("user/login-other-account").get(0);
		// The Weibo sign-in must send the account's sid, token_from 0 and a non-empty
		// access_token.
		assertEquals("1900000001", login.param("sid"));
		assertEquals("0", login.param("token_from"));
		assertFalse(login.param("access_token").isEmpty());
		assertFalse(((TextView) tags.findViewById(R.id.txtWeiboName)).getText().toString().isEmpty());
		reach(UserGuideAddChannelActivity.class, 15000);
		assertFalse(server().received("home/channel-for-weibo").isEmpty());
		// The avatar is fetched from /avatar/ followed by the new account's userId and .png.
		assertTrue(server().received().stream().anyMatch(r -> r.path.equals("/avatar/" + AppState.getInstance().getAccount().userId + ".png")));
		assertEquals(2, AppState.getInstance().getAccount().accountType);
	}

	@Test
	public void guestRolesNeedOneAndSendTheRoleValues() throws Exception {
		UserGuideRolesActivity roles = host.start(UserGuideRolesActivity.class);
		// Clicking Next with no role picked must send no home/channel-qa request.
		host.run(2000);
		host.click(R.id.btnNext);
		host.run(1000);
		assertTrue(server().received("home/channel-qa").isEmpty());
		GridView grid = (GridView) roles.findViewById(R.id.gridview);
		pick(grid, 4);
		pick(grid, 9);
		host.click(R.id.btnNext);
		UserGuideAddChannelActivity guide = reach(UserGuideAddChannelActivity.class, 20000);
		JSONObject sent = new JSONObject(server().received("home/channel-qa").get(0).json().toString());
		// The roles go as an array of percent-encoded strings in the order picked, 4 and then 9;
		// the answer yields four channels, the first with id 1011.
		assertEquals("[\"%E6%97%85%E8%A1%8C%E7%88%B1%E5%A5%BD%E8%80%85\",\"%E5%AD%A6%E7%94%9F\"]", sent.getJSONArray("roles").toString());
		assertEquals("1011", ((Channel) guide.channels.get(0)).id);
		assertEquals(4, guide.channels.size());
	}

	@Test
	public void unknownSessionLogsInAgainWithStoredName() {
		host.toHome();
		String name = AppState.getInstance().getAccount().username;
		int logins = server().received("user/login").size();
		// Expired sessions make the refresh fail, and the app must log in again under the same
		// username.
		expireSessions(null);
		host.click(R.id.btnRefresh);
		assertTrue(host.runUntil(() -> server().received("user/login").size() > logins, 10000));
		assertEquals(name, server().received("user/login").get(logins).param("username"));
	}

	@Test
	public void welcomeShowsErrorAfterRetriesWhenServerIsDown() {
		String port = System.getProperty("http.proxyPort");
		server().stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		WelcomeActivity welcome = host.start(WelcomeActivity.class);
		// Allows up to 30 s for the retries to end; the error view must show, the progress bar
		// must be GONE, and the app must stay on the welcome screen.
		assertTrue(host.runUntil(() -> welcome.findViewById(R.id.error).getVisibility() == View.VISIBLE, 30000));
		assertEquals(View.GONE, welcome.findViewById(R.id.progressbar).getVisibility());
		assertSame(welcome, host.current());
	}

	@Test
	public void welcomeFallsBackToGeneratedGuestWhenDeviceNameTaken() {
		// Registering with the device id now fails, and the test expects a login under a generated
		// HG_ name that then becomes the account.
		takeDeviceName();
		host.start(WelcomeActivity.class);
		reach(UserGuideAddChannelActivity.class, 30000);
		assertEquals(DeviceInfo.getDeviceId(), server().received("user/register").get(0).param("username"));
		String guest = server().received("user/login").get(0).param("username");
		assertTrue(guest.startsWith("HG_"));
		assertNotEquals(DeviceInfo.getDeviceId(), guest);
		assertEquals(guest, AppState.getInstance().getAccount().username);
	}

	@Test
	public void rolesFallBackToDeviceLoginWhenDeviceNameTaken() {
		// From the roles screen the app must instead log in with the device id and end up as user
		// 900.
		takeDeviceName();
		UserGuideRolesActivity roles = host.start(UserGuideRolesActivity.class);
		pick((GridView) roles.findViewById(R.id.gridview), 0);
		host.click(R.id.btnNext);
		reach(UserGuideAddChannelActivity.class, 20000);
		assertEquals(DeviceInfo.getDeviceId(), server().received("user/login").get(0).param("username"));
		assertEquals(900, AppState.getInstance().getAccount().userId);
	}

	@Test
	public void secondLaunchWithRefusedLoginOpensLoginGuide() {
		host.toHome();
		host.current().finish();
		host.run(200);
		// A refused login on relaunch must open the login guide and not home, while the welcome
		// activity still exists.
		expireSessions("changed");
		Prefs.putLong("last_login_time", 0);
		host.start(WelcomeActivity.class);
		reach(UserGuideActivity.class, 20000);
		assertNotNull(host.find(WelcomeActivity.class));
		assertNull(host.find(SidebarHomeActivity.class));
	}

	@Test
	public void leavingTheWelcomeScreenWhileLoggingInOpensNothingLater() {
		host.toHome();
		host.current().finish();
		host.run(200);
		Prefs.putLong("last_login_time", 0);
		int logins = server().received("user/login").size();
		// The welcome screen is finished right after it starts. The login request must still go
		// out, yet 3 s later no home screen may exist.
		host.start(WelcomeActivity.class).finish();
		assertTrue(host.runUntil(() -> server().received("user/login").size() > logins, 10000));
		host.run(3000);
		assertNull(host.find(SidebarHomeActivity.class));
	}

	@Test
	public void revokedWeiboTokenAtLaunchIsTriedOnce() {
		// The Weibo account's token is set up as revoked before launch. The welcome screen must
		// finish, and 2 s later exactly one login-other-account request may exist, so the failure
		// is not retried.
		UserInfo weibo = new UserInfo();
		weibo.userId = 5;
		weibo.accountType = 2;
		weibo.username = "weibo_1900000009";
		weibo.token = "revoked";
		weibo.thirdPartyUid = "1900000009";
		AppState.getInstance().setAccount(weibo);
		Prefs.putBoolean("login_finished", true);
		Prefs.putLong("last_login_time", 0);
		synchronized (server().state()) {
			server().state().revokedTokens.add("revoked");
		}
		WelcomeActivity welcome = host.start(WelcomeActivity.class);
		assertTrue(host.runUntil(welcome::isFinishing, 20000));
		host.run(2000);
		assertEquals(1, server().received("user/login-other-account").size());
	}

	@Test
	public void refusedReloginOpensLoginGuideOverHome() {
		host.toHome();
		// The refused relogin from home must open the login guide with the relogin extra set to
		// true.
		expireSessions("changed");
		host.click(R.id.btnRefresh);
		UserGuideActivity guide = reach(UserGuideActivity.class, 15000);
		assertTrue(guide.getIntent().getBooleanExtra("relogin", false));
	}

	@Test
	public void revokedWeiboTokenOnReloginOpensLoginGuide() {
		host.start(UserGuideActivity.class);
		host.click(R.id.btnWeibo);
		reach(UserGuideAddChannelActivity.class, 20000);
		host.run(300);
		host.click(R.id.btnNext);
		reach(SidebarHomeActivity.class, 20000);
		host.run(1500);
		// A NoticeActivity can sit over home at this point, and it is closed so the refresh click
		// reaches home.
		if (host.current() instanceof NoticeActivity) {
			host.current().finish();
			host.run(300);
		}
		String token = AppState.getInstance().getAccount().token;
		expireSessions(null);
		synchronized (server().state()) {
			server().state().revokedTokens.add(token);
		}
		host.click(R.id.btnRefresh);
		UserGuideActivity guide = reach(UserGuideActivity.class, 15000);
		assertTrue(guide.getIntent().getBooleanExtra("relogin", false));
		// The first login-other-account request is the original sign-in, and the second must be
		// the relogin that reuses the now revoked token.
		assertEquals(token, server().received("user/login-other-account").get(1).param("access_token"));
	}
}
