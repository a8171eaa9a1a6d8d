/*
 * Covers the settings screen and the screens and prompts reached from it, against the stub server.
 * settings() reaches the screen either from home or directly, and open() clicks a row and waits
 * for the expected activity. Both block while AppHost pumps the app, up to T. Dialog choices are
 * made through the list of the latest AlertDialog. The stub's version record is changed by
 * reflection, so each update-check outcome can be set up before the check runs.
 */
package com.wellatro.financing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.wellatro.financing.test.MainTestActivity;
import com.wellatro.financing.test.TestTaskActivity;
import com.wellatro.financing.ui.search.SearchChannelActivity;
import com.wellatro.financing.ui.settings.AboutActivity;
import com.wellatro.financing.ui.settings.FeedbackActivity;
import com.wellatro.financing.ui.sidebar.SettingsActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;
import com.wellatro.financing.util.ShareAppPicker;

import stubserver.StubServer;
import unnamed.AppState;
import unnamed.FileUtils;
import unnamed.Prefs;
import unnamed.UserInfo;

@RunWith(AppTestRunner.class)
public class SettingsTest {
	/** Stands in for a mail app that takes the share. */
	public static class Mail extends Activity {
	}

	/**
	 * Waiting limit in milliseconds for every runUntil in this class.
	 */
	private static final long T = 15000;
	private final AppHost host = new AppHost();

	private StubServer server() {
		return AppTestRunner.server;
	}

	private Activity settings(boolean fromHome) {
		if (fromHome) {
			host.toHome();
			host.click(R.id.btnSetting);
		} else {
			host.start(SettingsActivity.class);
		}
		assertTrue(host.runUntil(() -> host.current() instanceof SettingsActivity, T));
		host.run(300);
		return host.current();
	}

	/**
	 * Java keeps type and variable names apart, so inside this method the type parameter T and the
	 * long field T coexist, and runUntil still gets 15000.
	 */
	private <T extends Activity> T open(int id, Class<T> cls) {
		host.click(id);
		assertTrue("no " + cls, host.runUntil(() -> cls.isInstance(host.current()), T));
		host.run(200);
		return cls.cast(host.current());
	}

	private String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return host.current().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int image(int id) {
		// Returns the resource id the ImageView's drawable was created from, so icon state can be
		// compared against R.drawable values.
		return shadowOf(((ImageView) host.current().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		// Follows first children down until one has a background, and expects it to be a
		// ColorDrawable.
		while (v.getBackground() == null) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private void pick(int position) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) shadowOf(d).getView();
		// Clicks the given position in the list of the most recent AlertDialog, then lets the app
		// react.
		list.performItemClick(null, position, position);
		host.run(200);
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Sets fields of the stand-in's version info (none: drops it); its JSONObject is of the server's class loader. */
	private void setVersion(String... kv) throws Exception {
		synchronized (server().state()) {
			// The field is private, so reflection with setAccessible reads it; v is fetched before
			// any null is set, and with no arguments no put runs.
			java.lang.reflect.Field f = server().state().getClass().getDeclaredField("version");
			f.setAccessible(true);
			Object v = f.get(server().state());
			if (kv.length == 0) {
				f.set(server().state(), null);
			}
			for (int i = 0; i < kv.length; i += 2) {
				v.getClass().getMethod("put", String.class, Object.class).invoke(v, kv[i], kv[i + 1]);
			}
		}
	}

	@Test
	public void nightModeDarkensSettingsAndHome() {
		Activity first = settings(true);
		Activity home = host.find(SidebarHomeActivity.class);
		host.click(R.id.toggleNightMode);
		// Toggling night mode recreates settings, so the wait needs a new instance.
		assertTrue(host.runUntil(() -> host.current() instanceof SettingsActivity && host.current() != first, T));
		host.run(200);
		assertEquals(0xFF222222, background(host.current().findViewById(R.id.content_frame)));
		assertTrue(Prefs.getBoolean("nightMode"));
		host.current().onBackPressed();
		// Going back must leave a new home instance, one that picked up the dark header.
		assertTrue(host.runUntil(() -> host.find(SettingsActivity.class) == null && host.find(SidebarHomeActivity.class) != home, T));
		assertEquals(0xFF333333, background(host.find(SidebarHomeActivity.class).findViewById(R.id.headBar)));
	}

	@Test
	public void readingPreferencesFontImageSummary() {
		settings(false);
		host.click(R.id.btnFontSize);
		pick(2);
		assertEquals(str(R.string.font_large), text(R.id.text_size_hint));
		// Option 2 is the large font: the hint renders at 20 and UserInfo stores 2.
		assertEquals(20f, ((TextView) host.current().findViewById(R.id.text_size_hint)).getTextSize(), 0.1f);
		assertEquals(2, UserInfo.load().fontSize);
		host.click(R.id.btnLoadImage);
		pick(0);
		assertEquals(str(R.string.load_no_image), text(R.id.image_setting));
		// init() reloads state so that loadingImageMode is read back from storage.
		AppState.getInstance().init();
		assertEquals(0, AppState.getInstance().loadingImageMode);
		host.click(R.id.toggleSummary);
		assertFalse(Prefs.getBoolean("news_list_summary_mode", true));
		assertEquals(R.drawable.sync_off, image(R.id.toggleSummary));
	}

	@Test
	public void leavingWifiOffersImageSetting() {
		settings(false);
		network(ConnectivityManager.TYPE_WIFI);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		network(ConnectivityManager.TYPE_MOBILE);
		// Only a move off Wi-Fi onto mobile data brings up the image-loading dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(2);
		assertEquals(2, Prefs.getInt("loading_image"));
		assertEquals(2, AppState.getInstance().loadingImageMode);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets the active network in the shadow first, then broadcasts the change so the app's
		// receivers read the new type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(200);
	}

	@Test
	public void clearCacheEmptiesUsersAndRss() throws Exception {
		File users = new File(FileUtils.getDataDir() + "/users/7");
		users.mkdirs();
		RandomAccessFile f = new RandomAccessFile(new File(FileUtils.getRssDir(), "big"), "rw");
		// 2L << 20 is 2,097,152 bytes, which the screen shows as "2M".
		f.setLength(2L << 20);
		f.close();
		new File(users, "userData").createNewFile();
		settings(false);
		assertTrue(host.runUntil(() -> shown(R.id.cache_size), T));
		assertEquals("2M", text(R.id.cache_size));
		host.click(R.id.clear_cache_container);
		// After clearing, the size is shown again at 0M, with the progress bar hidden and both
		// dirs empty.
		assertTrue(host.runUntil(() -> shown(R.id.cache_size), T));
		assertEquals("0M", text(R.id.cache_size));
		assertFalse(shown(R.id.clear_progress_bar));
		assertEquals(0, new File(FileUtils.getDataDir() + "/users").list().length);
		assertEquals(0, new File(FileUtils.getRssDir()).list().length);
	}

	@Test
	public void pushToggleOffReachesServer() {
		settings(true);
		host.click(R.id.togglePush);
		// last() does not check for an empty list, so the isEmpty test must come first in the &&.
		assertTrue(host.runUntil(() -> !server().received("push/enable-push-for-android").isEmpty()
				&& "0".equals(last("push/enable-push-for-android").param("enable")), T));
		host.run(300);
		synchronized (server().state()) {
			// The stub records the change on the user's server-side entry.
			assertFalse(server().state().users.get(AppState.getInstance().getAccount().userId).pushEnabled);
		}
		host.current().finish();
		// Re-initialising state and reopening settings shows the toggle read back as off.
		AppState.getInstance().init();
		settings(false);
		assertEquals(R.drawable.sync_off, image(R.id.togglePush));
	}

	private StubServer.Received last(String path) {
		java.util.List<StubServer.Received> l = server().received(path);
		return l.get(l.size() - 1);
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		// A newer version brings an update dialog showing the server's release note.
		setVersion("version", "9.0.0");
		settings(false);
		host.click(R.id.update_check);
		assertTrue(shown(R.id.check_update_progress));
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, T));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题。", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(200);
		// Declining hides the progress spinner and shows the arrow again.
		assertFalse(shown(R.id.check_update_progress));
		assertTrue(shown(R.id.check_update_arrow));
	}

	@Test
	public void updateCheckForcedWhenBelowMiniVersionElseLatest() throws Exception {
		setVersion("version", "1.10.0", "mini-version", "1.9");
		settings(false);
		host.click(R.id.update_check);
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, T));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The installed 1.8.4 is below mini-version 1.9, so the dialog cannot be cancelled and has
		// no negative button.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertFalse(shown(R.id.check_update_progress));
		// The same version as installed yields the already-latest toast; with no version record at
		// all the check ends in the network-error toast.
		setVersion("version", "1.8.4", "mini-version", "1.0");
		host.click(R.id.update_check);
		assertTrue(host.runUntil(() -> !shown(R.id.check_update_progress), T));
		assertEquals(str(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());
		setVersion();
		host.click(R.id.update_check);
		assertTrue(host.runUntil(() -> !shown(R.id.check_update_progress), T));
		assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersion() {
		settings(false);
		open(R.id.about, AboutActivity.class);
		assertEquals("1.8.4", text(R.id.txtVersion));
	}

	@Test
	public void feedbackIsSentAndScreenCloses() {
		settings(true);
		FeedbackActivity a = open(R.id.feedback, FeedbackActivity.class);
		((EditText) a.findViewById(R.id.feedback)).setText("离线下载 & 推送：希望能选择下载时段");
		((EditText) a.findViewById(R.id.email)).setText("me+news@mail.example");
		host.click(R.id.btnSend);
		assertTrue(host.runUntil(() -> a.isFinishing(), T));
		// The & and + in the text and email must arrive intact, with the email sent as username.
		assertEquals("离线下载 & 推送：希望能选择下载时段", last("proxy/feedback").param("feedback"));
		assertEquals("me+news@mail.example", last("proxy/feedback").param("username"));
		assertEquals(str(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackPrefillsEmailAndRefusesEmptyText() {
		UserInfo user = new UserInfo();
		user.username = "me@mail.example";
		AppState.getInstance().setAccount(user);
		settings(false);
		FeedbackActivity a = open(R.id.feedback, FeedbackActivity.class);
		// The email field is prefilled from the stored account's username.
		assertEquals("me@mail.example", text(R.id.email));
		host.click(R.id.btnSend);
		host.run(500);
		// Empty feedback is not sent, and the screen stays open with Send enabled.
		assertTrue(server().received("proxy/feedback").isEmpty());
		assertTrue(a.findViewById(R.id.btnSend).isEnabled());
		assertTrue(host.current() == a);
	}

	@Test
	public void recommendSharesThroughPickedApp() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.mail";
		ri.activityInfo.name = Mail.class.getName();
		ri.nonLocalizedLabel = "Mail";
		// Registers the Mail activity as a handler of text/plain shares, so the picker can list
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		settings(false);
		ShareAppPicker picker = open(R.id.recommendUs, ShareAppPicker.class);
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gridView1);
		// The grid holds two entries, and position 0 is the one clicked.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(host.runUntil(() -> host.current() instanceof Mail, T));
		Intent sent = host.current().getIntent();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.mail", sent.getComponent().getPackageName());
		// The share carries the app name in its subject and a copied image.
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).contains(str(R.string.app_name)));
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("app_share.jpg"));
		File copied = new File("/sdcard/hipu/app_share.jpg");
		assertTrue(copied.length() > 0 && copied.delete());
		// Directory delete only succeeds on an empty dir, so removing the two parents leaves them
		// if anything else is there.
		copied.getParentFile().delete();
		copied.getParentFile().getParentFile().delete();
	}

	@Test
	public void unlockCodeShowsTestRow() {
		host.start(SearchChannelActivity.class);
		host.run(300);
		((EditText) host.current().findViewById(R.id.edtKeyword)).setText("hipu1234test");
		host.run(100);
		assertEquals("测试模式已激活，请查看Setting UI", ShadowToast.getTextOfLatestToast());
		assertTrue(Prefs.getBoolean("enableTestUI"));
		host.current().finish();
		settings(false);
		assertTrue(shown(R.id.test));
	}

	@Test
	public void debugMenuRunsTaskPoolAndVersionInfo() {
		HipuApplication.getInstance().setTestUI(true);
		settings(false);
		MainTestActivity menu = open(R.id.test, MainTestActivity.class);
		// Menu position 3 opens the task pool screen.
		menu.getListView().performItemClick(null, 3, 3);
		assertTrue(host.runUntil(() -> host.current() instanceof TestTaskActivity, T));
		TestTaskActivity t = (TestTaskActivity) host.current();
		((EditText) t.findViewById(R.id.test_task_count)).setText("5");
		t.startTask(null);
		assertTrue(host.runUntil(() -> t.resultView.getText().toString().contains("Finished Task4"), T));
		// Splitting on the marker and subtracting one counts its occurrences, provided the text
		// does not end with it.
		assertEquals(5, t.resultView.getText().toString().split("Finished Task").length - 1);
		assertFalse(t.resultView.getText().toString().contains("null"));
		t.finish();
		host.run(200);
		// Menu position 0 opens the internal version info list.
		menu.getListView().performItemClick(null, 0, 0);
		assertTrue(host.runUntil(() -> host.current() instanceof com.wellatro.financing.test.InternalVersionInfoActivity, T));
		ListView rows = ((android.app.ListActivity) host.current()).getListView();
		assertEquals("版本: 1.0.3(24090:6)", rows.getAdapter().getItem(0));
		assertEquals("Version Code:10804", rows.getAdapter().getItem(4));
	}

	@Test
	public void taskCountIsKeptWithinOneToSixty() {
		// Out-of-range counts are written back into the field: 0 and empty become 1, and 99
		// becomes 60.
		TestTaskActivity t = host.start(TestTaskActivity.class);
		((EditText) t.findViewById(R.id.test_task_count)).setText("0");
		t.startTask(null);
		assertEquals("1", ((EditText) t.findViewById(R.id.test_task_count)).getText().toString());
		assertTrue(t.resultView.getText().toString().startsWith("Going to start 1 tasks"));
		((EditText) t.findViewById(R.id.test_task_count)).setText("99");
		t.startTask(null);
		assertEquals("60", ((EditText) t.findViewById(R.id.test_task_count)).getText().toString());
		((EditText) t.findViewById(R.id.test_task_count)).setText("");
		t.startTask(null);
		assertEquals("1", ((EditText) t.findViewById(R.id.test_task_count)).getText().toString());
	}
}
