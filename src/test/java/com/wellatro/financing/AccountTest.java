/*
 * Robolectric tests that drive the account screens through AppHost against a stub server. Each
 * test starts activities, types into fields and clicks views, then advances the host with run or
 * runUntil until the asynchronous work settles. Assertions check toasts, field errors, the user
 * held by AppState, and the requests and state the server recorded. Reads and writes of the
 * server's state are made while holding that state's lock; a test that keeps the lock longer
 * delays the server's reply.
 */
package com.wellatro.financing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.ui.guide.UserGuideAddChannelActivity;
import com.wellatro.financing.ui.settings.AboutActivity;
import com.wellatro.financing.ui.settings.LoginActivity;
import com.wellatro.financing.ui.settings.ProfileActivity;
import com.wellatro.financing.ui.settings.RegisterActivity;
import com.wellatro.financing.ui.sidebar.SettingsActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;
import com.wellatro.financing.ui.weibo.BindWeiboActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.AppState;
import unnamed.UserInfo;

@RunWith(AppTestRunner.class)
public class AccountTest {
	/**
	 * JUnit builds a new test instance per test method, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();

	/**
	 * The stub server lives in a static field of the runner rather than in this class.
	 */
	private static StubServer server() {
		return AppTestRunner.server;
	}

	/**
	 * Takes the last element of received(api) as the latest request for that path, or null when
	 * none was recorded.
	 */
	private static StubServer.Received last(String api) {
		List<StubServer.Received> l = server().received(api);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/**
	 * Read anew on each call, so assertions see accounts that AppState replaced during the test.
	 */
	private static UserInfo user() {
		return AppState.getInstance().getUserInfo();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The error that the screen's validation put on the field, or null when none is set.
	 */
	private static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the argument; buttons
	 * match too, since they extend TextView. Returns null when nothing matches.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Fails the test when no view shows the text. Otherwise it clicks the view and runs the host
	 * by 100 so the click's work is processed.
	 */
	private void clickText(View root, String text) {
		View v = withText(root, text);
		assertNotNull("no view " + text, v);
		v.performClick();
		host.run(100);
	}

	/**
	 * Fills both fields, then presses the given button, which is R.id.btnLogin or R.id.btnRegister
	 * at the call sites.
	 */
	private void fill(Activity a, String email, String password, int button) {
		type(a, R.id.email, email);
		type(a, R.id.password, password);
		host.click(button);
		host.run(100);
	}

	/**
	 * Polls cond through runUntil with a limit of 15000. On timeout, the failure names the
	 * activity in front.
	 */
	private void await(String what, java.util.function.BooleanSupplier cond) {
		assertTrue(what + ", at " + host.current(), host.runUntil(cond, 15000));
	}

	/**
	 * Reached from the home screen's R.id.profileContainer. After the profile is in front, the
	 * host runs 500 more before the activity is returned.
	 */
	private ProfileActivity openProfile() {
		host.click(R.id.profileContainer);
		await("profile", () -> host.current() instanceof ProfileActivity);
		host.run(500);
		return (ProfileActivity) host.current();
	}

	/**
	 * Logs in with a user name that differs from the stored email and has a plus sign, using a
	 * password with # and &. It checks that the password arrives unaltered, that the push binding
	 * carries the session, and that a password reset sends the typed name.
	 */
	@Test
	public void loginWithEmailThenResetPassword() {
		// Server records are changed under its lock before any screen starts.
		synchronized (server().state()) {
			server().state().user("reader@example.com").password = "Tea#Leaf&9";
			server().state().user("reader@example.com").username = "tea+reader@example.com";
		}
		LoginActivity login = host.start(LoginActivity.class);
		fill(login, "tea+reader@example.com", "Tea#Leaf&9", R.id.btnLogin);
		await("login closes", login::isFinishing);
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, user().userId);
		assertEquals("Tea#Leaf&9", last("user/login").param("password"));
		await("push binding with the session", () -> last("push/binding-token-for-android") != null);
		// The cookie AppState stores must equal the sid the server saw on the push binding
		// request.
		assertEquals(AppState.getInstance().getCookie(), "sid=" + last("push/binding-token-for-android").cookie("sid"));

		LoginActivity again = host.start(LoginActivity.class);
		type(again, R.id.email, "tea+reader@example.com");
		// The reset uses the name typed into the email field of a second login screen.
		clickText(again.getWindow().getDecorView(), "忘记密码");
		await("reset sent", () -> last("user/reset-password") != null);
		host.run(300);
		assertEquals(again.getString(R.string.reset_passwd_success), ShadowToast.getTextOfLatestToast());
		synchronized (server().state()) {
			// The first entry of the server's reset records must be the name typed for the reset.
			assertEquals("tea+reader@example.com", server().state().records("reset").get(0));
		}
	}

	/**
	 * Login and register must both still close their screens when the reply is handled after
	 * another activity was started and finished on top of them.
	 */
	@Test
	public void repliesReachLoginAndRegisterAfterTheUserCameBack() {
		LoginActivity login = host.start(LoginActivity.class);
		type(login, R.id.email, "reader@example.com");
		type(login, R.id.password, "reader123");
		synchronized (server().state()) { // the reply waits until the user has left the screen
			host.click(R.id.btnLogin);
			// Started and finished while the lock is held, so this happens before the login reply.
			host.start(AboutActivity.class).finish();
		}
		await("login closes", login::isFinishing);
		assertEquals("reader@example.com", user().username);

		// Puts a hand-made account in AppState (id 5, type 2, no username) before registering. The
		// check afterwards is only the username the reply sets.
		UserInfo nameless = new UserInfo();
		nameless.userId = 5;
		nameless.accountType = 2;
		AppState.getInstance().setAccount(nameless);
		RegisterActivity reg = host.start(RegisterActivity.class);
		type(reg, R.id.email, "late@example.com");
		type(reg, R.id.password, "secret1");
		synchronized (server().state()) {
			host.click(R.id.btnRegister);
			host.start(AboutActivity.class).finish();
		}
		await("register closes", reg::isFinishing);
		assertEquals("late@example.com", user().username);
	}

	/**
	 * A malformed email stops the forgot-password action with a field error. An empty email gets
	 * the required-field error. A wrong password comes back as an error on the password field
	 * while the screen stays open.
	 */
	@Test
	public void loginFormChecksFieldsAndWrongPassword() {
		LoginActivity login = host.start(LoginActivity.class);
		type(login, R.id.email, "bad");
		clickText(login.getWindow().getDecorView(), "忘记密码");
		assertNotNull("bad e-mail refused", error(login, R.id.email));
		fill(login, "", "x", R.id.btnLogin);
		assertEquals(login.getString(R.string.error_field_required), String.valueOf(error(login, R.id.email)));
		fill(login, "reader@example.com", "wrong1", R.id.btnLogin);
		// Waits for the login button to be enabled again and for the request to be recorded before
		// checking the password error.
		await("login answered", () -> login.loginButton.isEnabled() && last("user/login") != null);
		host.run(200);
		assertEquals(login.getString(R.string.error_incorrect_password), String.valueOf(error(login, R.id.password)));
		assertFalse(login.isFinishing());
		// The forgot-password click made with the bad email must not have reached the server.
		assertNull(last("user/reset-password"));
	}

	/**
	 * Registering from a guest's profile goes through user/update-info. The user id is unchanged,
	 * the same profile comes back showing the new name, and the server stores account type 1 for
	 * that user.
	 */
	@Test
	public void registerUpgradesGuestAccount() {
		host.toHome();
		int guest = user().userId;
		ProfileActivity profile = openProfile();
		clickText(profile.likeCountView.getRootView(), "注册");
		await("register screen", () -> host.current() instanceof RegisterActivity);
		fill(host.current(), "new@example.com", "secret1", R.id.btnRegister);
		await("profile again", () -> host.current() == profile);
		host.run(300);
		assertEquals(profile.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("new@example.com", last("user/update-info").param("username"));
		assertEquals(guest, user().userId);
		assertEquals("new@example.com", user().username);
		// texts holds the displayed strings, and one of them must be exactly the name part before
		// the at sign.
		assertTrue(AppHost.texts(profile).toString(), AppHost.texts(profile).contains("new"));
		synchronized (server().state()) {
			assertEquals(1, server().state().users.get(guest).accountType);
		}
	}

	/**
	 * Unlike the guest upgrade, the guest is already type 1 here, and the request checked is
	 * user/register. A short password fails locally, and a taken name shows the server's error on
	 * the email field. A fresh name then leaves AppState with a different user id.
	 */
	@Test
	public void registerFormChecksAndServerCodes() {
		host.toHome();
		int guest = user().userId;
		synchronized (server().state()) {
			server().state().users.get(guest).accountType = 1;
		}
		RegisterActivity reg = host.start(RegisterActivity.class);
		fill(reg, "new@example.com", "123", R.id.btnRegister);
		assertEquals(reg.getString(R.string.error_invalid_password), String.valueOf(error(reg, R.id.password)));
		fill(reg, "reader@example.com", "secret1", R.id.btnRegister);
		await("name taken", () -> error(reg, R.id.email) != null);
		assertEquals(reg.getString(R.string.error_username_used), String.valueOf(error(reg, R.id.email)));
		fill(reg, "other@example.com", "secret1", R.id.btnRegister);
		await("registered after code 30", reg::isFinishing);
		assertEquals("other@example.com", last("user/register").param("username"));
		assertEquals("other@example.com", user().username);
		assertNotEquals(guest, user().userId);
		synchronized (server().state()) {
			assertEquals("secret1", server().state().user("other@example.com").password);
		}
		assertEquals("secret1", user().credits);
	}

	/**
	 * Backing out of a login started from the profile must leave the profile open. A real login
	 * then returns to the home screen. A new profile shows the server-side liked news, the display
	 * name and a like count of 1. Signing off ends on the channel guide with a guest whose name
	 * starts with HG_.
	 */
	@Test
	public void profileListsLikesAndSignsOff() {
		host.toHome();
		ProfileActivity first = openProfile();
		clickText(first.likeCountView.getRootView(), "登录");
		await("login screen", () -> host.current() instanceof LoginActivity);
		host.current().finish();
		await("back out of login", () -> host.current() == first);
		host.run(300);
		assertFalse("a cancelled login leaves the profile open", first.isFinishing());
		clickText(first.likeCountView.getRootView(), "登录");
		await("login screen", () -> host.current() instanceof LoginActivity);
		synchronized (server().state()) {
			// The like is stored on the server before this login, so only a fetch after login can
			// show it.
			server().state().user("reader@example.com").likes.add("n0001");
		}
		fill(host.current(), "reader@example.com", "reader123", R.id.btnLogin);
		await("home again", () -> host.current() instanceof SidebarHomeActivity);
		host.run(1000);
		ProfileActivity p = openProfile();
		// Polled, because the liked title appears only once the profile's list has loaded.
		await("liked news listed", () -> AppHost.texts(p).contains("A股三大指数午后集体走强"));
		List<String> texts = AppHost.texts(p);
		assertTrue(texts.toString(), texts.contains("读者"));
		assertTrue(texts.toString(), texts.contains(p.getString(R.string.profile_like_count, 1)));
		clickText(p.likeCountView.getRootView(), "退出登录");
		await("back to the guide", () -> host.current() instanceof UserGuideAddChannelActivity);
		assertTrue(user().username.startsWith("HG_"));
	}

	/**
	 * Binds the third-party account from the profile, which closes it. In settings, the first
	 * toggle tap unbinds the account. The second tap logs in through user/login-other-account and
	 * returns to the same settings screen. The icon and the server's token list are checked after
	 * each step.
	 */
	@Test
	public void bindWeiboFromProfileThenUnbindInSettings() {
		host.toHome();
		int guest = user().userId;
		ProfileActivity profile = openProfile();
		clickText(profile.likeCountView.getRootView(), "微博登录");
		// Done only when the profile has closed and no BindWeiboActivity is left.
		await("bound", () -> profile.isFinishing() && host.find(BindWeiboActivity.class) == null);
		assertEquals("1900000001", last("user/binding-account").param("sid"));
		assertEquals("1900000001", user().findThirdPartyToken(0).userId);
		synchronized (server().state()) {
			assertEquals(1, server().state().users.get(guest).tokens.size());
		}
		host.click(R.id.btnSetting);
		await("settings", () -> host.current() instanceof SettingsActivity);
		Activity settings = host.current();
		host.run(300);
		// The toggle's state is read from which drawable resource its image was created from.
		assertEquals(R.drawable.sync_on, toggle(settings));
		host.click(R.id.toggleWeibo);
		await("unbound", () -> last("user/unbinding-account") != null && user().findThirdPartyToken(0) == null);
		assertEquals(settings.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sync_off, toggle(settings));
		synchronized (server().state()) {
			assertTrue(server().state().users.get(guest).tokens.isEmpty());
		}
		host.click(R.id.toggleWeibo);
		await("weibo login", () -> host.current() == settings && last("user/login-other-account") != null);
		host.run(300);
		assertEquals(R.drawable.sync_on, toggle(settings));
		assertEquals("1900000001", user().findThirdPartyToken(0).userId);
	}

	/**
	 * Uses the Robolectric shadow of the drawable to get the resource id it was created from, so
	 * icons are compared by id.
	 */
	private static int toggle(Activity settings) {
		return shadowOf(((ImageView) settings.findViewById(R.id.toggleWeibo)).getDrawable()).getCreatedFromResId();
	}
}
