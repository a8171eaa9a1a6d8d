/*
 * Robolectric tests of the app's background work: downloading channel news for offline reading,
 * polling for pushes from the service that a repeating alarm starts, and writing and uploading the
 * usage log. Each test drives the app through AppHost, which starts activities and runs the
 * scheduler until a condition holds or a time passes. It then checks what reached the stub server
 * that AppTestRunner shares, locking that server's state while reading it. Tests that shift the
 * default time zone rely on restoreZone to put it back after each test.
 */
package com.wellatro.financing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.wellatro.financing.ui.content.NewsActivity;
import com.wellatro.financing.ui.guide.WelcomeActivity;
import com.wellatro.financing.ui.offline.OfflineDownloadActivity;
import com.wellatro.financing.ui.offline.OfflineDownloadService;
import com.wellatro.financing.ui.widgets.NewsListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;
import unnamed.*;

@RunWith(AppTestRunner.class)
public class BackgroundTest {
	private final AppHost host = new AppHost();
	/**
	 * Captured when the test instance is created, before any test calls localHour, so restoreZone
	 * can undo the shift.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	private static StubServer server() {
		return AppTestRunner.server;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the default time zone so that the local hour is now the given one. */
	private static void localHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Gives the offset in hours from UTC to the wanted local hour, kept in 0..23 because
		// Java's % can return a negative number. For example, at 20 UTC with hour 10: (10-20)%24 =
		// -10, +24 = 14, %24 = 14.
		int d = ((hour - utc) % 24 + 24) % 24;
		// An offset above 12 becomes a negative zone, so every zone falls between GMT-11 and
		// GMT+12. The 14 above becomes GMT-10, and 20-10 gives a local hour of 10; with hour 4 at
		// 2 UTC, d is 2 and the zone is GMT+2.
		TimeZone.setDefault(TimeZone.getTimeZone(d > 12 ? "GMT-" + (24 - d) : "GMT+" + d));
	}

	private static Store.User lastUser() {
		// Server threads may change the store while a test reads it, so every read of the state
		// holds its lock.
		synchronized (server().state()) {
			Store.User u = null;
			// Keeps the last user in the map's iteration order, or null when there are no users.
			for (Store.User x : server().state().users.values()) {
				u = x;
			}
			return u;
		}
	}

	/** Starts HipuService with the intent of the repeating alarm HipuApplication scheduled. */
	private static HipuService startPushService() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// Also checks that the alarm repeats every 30 minutes: 30*60*1000 ms.
		assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(HipuService.class.getName(), intent.getComponent().getClassName());
		// Replays the alarm's saved intent as the service's first start command (flags 0, start id
		// 1), the same way the alarm would deliver it.
		return Robolectric.buildService(HipuService.class, intent).create().startCommand(0, 1).get();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static int polls() {
		// Each request to the push endpoint counts as one poll.
		return server().received("push/push-news-for-android").size();
	}

	private OfflineDownloadActivity openOffline() {
		OfflineDownloadService service = Robolectric.setupService(OfflineDownloadService.class);
		// Hands the activity's bindService the binder of this already created service, so the
		// activity talks to a live service.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), OfflineDownloadService.class),
				service.onBind(null));
		OfflineDownloadActivity a = host.start(OfflineDownloadActivity.class);
		host.run(300);
		return a;
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The events the log host stored with this type (the server's JSON classes are not the app's). */
	private static List<JSONObject> events(String type) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (server().state()) {
			for (Object o : server().state().records("event")) {
				// Reparsed from its text, because the stored objects belong to the server's JSON
				// classes and cannot be cast to the app's.
				JSONObject e = new JSONObject(o.toString());
				if (type.equals(e.optString("type"))) {
					out.add(e);
				}
			}
		}
		return out;
	}

	private static List<StubServer.Received> gzipUploads() {
		List<StubServer.Received> out = new ArrayList<StubServer.Received>();
		for (StubServer.Received r : server().received("/android/")) {
			// Only gzip-encoded posts count as log uploads.
			if ("gzip".equals(r.headers.get("content-encoding"))) {
				out.add(r);
			}
		}
		return out;
	}

	// J34
	@Test
	public void offlineDownloadStoresPopularNewsForReading() throws Exception {
		host.toHome();
		synchronized (server().state()) {
			// pictures an earlier run left in the cache
			for (Store.Doc d : server().state().docs.values())
				for (int i = 0; i < d.colors.size(); i++) {
					File f = new File(FileUtils.getCachePath("http://img.newsapp.example/pic/" + d.id + "_" + i + ".png&news_id=" + d.id, 6));
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), new byte[] { 1 });
				}
		}
		// After the setup below, the seek bar set to 5 should appear as cend=5 on the list
		// request.
		OfflineDownloadActivity a = openOffline();
		((SeekBar) a.findViewById(R.id.seekCount)).setProgress(5);
		tap(a, R.id.toggleImage);
		tap(a, R.id.btnControl);
		assertEquals(a.getString(R.string.offline_tip), ShadowToast.getTextOfLatestToast());
		OfflineChannel popular = (OfflineChannel) a.downloadState.channels.get(0);
		// Waits up to 30 s for the download to finish; the extra 300 ms lets the progress text and
		// the button label update.
		assertTrue(host.runUntil(() -> !a.downloadState.running, 30000));
		host.run(300);
		assertEquals(100, popular.progress);
		assertTrue(AppHost.texts(a).contains("100%"));
		assertEquals(a.getString(R.string.start), a.controlButton.getText().toString());
		assertEquals("5", server().received("news-list-for-best-channel").get(0).param("cend"));
		assertEquals("true", server().received("contents/content").get(0).param("offline_download"));
		assertEquals(5, popular.channel.topWords.size());
		boolean local = false;
		for (Object o : popular.channel.topWords) {
			NewsItem doc = NewsDatabase.getDocument(((NewsItem) o).docId);
			assertFalse(doc.content == null || doc.content.isEmpty());
			// At least one stored article must refer to a local file, which proves the cached
			// pictures are used.
			local |= doc.content.contains("file://");
		}
		assertTrue("cached pictures shown offline", local);
	}

	@Test
	public void offlineDownloadStopsAfterEverythingIsUnselected() {
		host.toHome();
		OfflineDownloadActivity a = openOffline();
		tap(a, R.id.btnControl);
		assertTrue(a.downloadState.running);
		// After two taps of the select-all toggle, no channel is selected, so the next control tap
		// stops the running download instead of going on.
		tap(a, R.id.btnCheckChannel);
		tap(a, R.id.btnCheckChannel);
		tap(a, R.id.btnControl);
		assertFalse(a.downloadState.running);
		assertEquals(a.getString(R.string.start), a.controlButton.getText().toString());
	}

	@Test
	public void offlineStartDoesNothingWithNoChannelSelected() {
		OfflineDownloadActivity a = openOffline();
		tap(a, R.id.btnCheckChannel);
		tap(a, R.id.btnCheckChannel);
		tap(a, R.id.btnControl);
		host.run(500);
		assertFalse(a.downloadState.running);
		// With nothing selected, start shows no toast and sends no list request.
		assertNull(ShadowToast.getLatestToast());
		assertTrue(server().received("news-list-for-best-channel").isEmpty());
	}

	// J35
	@Test
	public void pushShowsNotificationOpeningArticle() throws Exception {
		host.toHome();
		// 10 o'clock local time lies inside the polling hours; 4 o'clock in the next test lies
		// outside them.
		localHour(10);
		String docid;
		String title;
		synchronized (server().state()) {
			// Picks the 21st document, whose content the app has not loaded yet, so the later
			// non-empty content shows that the push prefetched it.
			docid = new ArrayList<String>(server().state().docs.keySet()).get(20);
			title = server().state().docs.get(docid).title;
			server().state().queuePush(lastUser(), docid, "Breaking");
		}
		assertNull(NewsDatabase.getDocument(docid).content);
		HipuService service = startPushService();
		// The service stops itself once it has handled the poll, which marks the point where the
		// notification exists.
		assertTrue(host.runUntil(() -> shadowOf(service).isStoppedBySelf(), 15000));
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Breaking", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(docid, open.getStringExtra("docid"));
		assertFalse(NewsDatabase.getDocument(docid).content.isEmpty());
		NewsActivity news = host.start(NewsActivity.class, open);
		host.run(500);
		assertTrue(AppHost.texts(news).contains(title));
		// Opening the article from the notification clears that notification.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushPollsOnlyInItsHoursWhenOnAndNeedsAnAlert() throws Exception {
		host.toHome();
		localHour(4);
		// At 4 o'clock the service sends no poll and does not stop itself.
		HipuService night = startPushService();
		host.run(500);
		assertEquals(0, polls());
		assertFalse(shadowOf(night).isStoppedBySelf());
		localHour(23);
		// The push with an empty alert must not notify; the test expects the first poll to show
		// nothing and the second to show a notification.
		server().state().queuePush(lastUser(), "n0001", "");
		server().state().queuePush(lastUser(), "n0002", "Late news");
		startPushService();
		assertTrue(host.runUntil(() -> polls() == 1, 10000));
		host.run(500);
		assertTrue(notifications().isEmpty());
		HipuService late = startPushService();
		assertTrue(host.runUntil(() -> shadowOf(late).isStoppedBySelf(), 10000));
		// The 23 o'clock notification comes without the default sound, unlike the daytime one.
		assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_SOUND);
		AppState.getInstance().pushEnabled = false;
		HipuService off = startPushService();
		assertTrue(host.runUntil(() -> shadowOf(off).isStoppedBySelf(), 5000));
		// With push turned off, the service stops without polling, so the count stays at the two
		// earlier polls.
		assertEquals(2, polls());
	}

	// J38
	@Test
	public void usageLogIsUploadedGzippedOnNextLaunch() throws Exception {
		host.toHome();
		assertEquals("openApp", events("app").get(0).optString("subType"));
		ListView l = (ListView) ((NewsListView) host.current().findViewById(R.id.listView1)).getRefreshableView();
		int pos = l.getHeaderViewsCount();
		// Clicks the first row below the header rows, converting the adapter position to the
		// on-screen child index.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
		assertTrue(host.runUntil(() -> host.current() instanceof NewsActivity, 5000));
		String docid = ((NewsActivity) host.current()).getIntent().getStringExtra("docid");
		// report.log1 is the log set aside for sending; once the upload is done the file is gone.
		File sent = new File(FileUtils.getLogDir(), "report.log1");
		// Starting the welcome screen again acts as the next launch that uploads the previous log.
		host.start(WelcomeActivity.class);
		assertTrue(host.runUntil(() -> !gzipUploads().isEmpty() && !sent.exists(), 10000));
		boolean clicked = false;
		for (JSONObject e : events("click")) {
			clicked |= docid.equals(e.optJSONObject("context").optString("docid")) && "clickDoc".equals(e.optString("subType"));
		}
		assertTrue(clicked);
	}

	@Test
	public void customEventsReachTheUsageLogWhichARestartKeeps() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("result", "fail");
		cv.put("retries", 2);
		new UserActionEvent().logCustomEvent(app(), "addWeiboComment", "addWeiboCommentPage", cv);
		// Clears the logger singleton by reflection, so the next event goes through a fresh logger
		// as it would after a restart.
		Field logger = ReportLogger.class.getDeclaredField("instance");
		logger.setAccessible(true);
		logger.set(null, null); // as after a restart
		new UserActionEvent().newSession();
		String log = new String(Files.readAllBytes(new File(FileUtils.getLogDir(), "report.log").toPath()), "UTF-8");
		JSONObject custom = null;
		// Keeps the last line that mentions the custom event, each line being one JSON event.
		for (String line : log.split("\n")) {
			if (line.contains("addWeiboComment")) {
				custom = new JSONObject(line);
			}
		}
		assertNotNull(log, custom);
		assertEquals("addWeiboComment", custom.getString("subType"));
		// The integer 2 from the ContentValues is stored as the string "2".
		assertEquals("2", custom.getJSONObject("context").getString("retries"));
		assertTrue(log.contains("new_session"));
	}

	@Test
	public void usageLogIsKeptWhenTooShortOrTheUploadFails() {
		// A log holding only "{}" is too short to send, so it stays as report.log1 and nothing is
		// uploaded.
		ReportLogger.writeLog("{}");
		host.start(WelcomeActivity.class);
		host.run(1000);
		File sent = new File(FileUtils.getLogDir(), "report.log1");
		assertTrue(sent.exists());
		assertTrue(gzipUploads().isEmpty());
		new UserActionEvent().newSession();
		// With the server stopped, the upload that initEvents starts fails, so the file is kept
		// and grows past 10 bytes with the new session event.
		server().stop();
		HipuApplication.getInstance().initEvents();
		host.run(2000);
		assertTrue(sent.length() > 10);
	}
}
