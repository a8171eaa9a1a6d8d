/*
 * Checks the request, response and storage layer directly against the stub HTTP server. Each
 * request task is dispatched, and AppHost pumps the main looper until the shared listener has
 * recorded the task as finished. The test then checks the task's result code, its response
 * envelope and what the stub server received. Finished tasks collect in one thread-safe list that
 * every test polls, and the listener also notes whether any finish callback arrived off the main
 * thread. The login hash is recomputed here on its own so the sent value can be compared exactly.
 * The last tests call the channel expiry, channel cache and news database code with no network.
 */
package com.wellatro.financing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.security.MessageDigest;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;
import stubserver.StubServer.Received;
import unnamed.AccountLoginTask;
import unnamed.AppState;
import unnamed.BaseApi;
import unnamed.Channel;
import unnamed.ChannelCache;
import unnamed.ContentApi;
import unnamed.FeedbackRequest;
import unnamed.FileUtils;
import unnamed.GetLikeRequest;
import unnamed.LoginTask;
import unnamed.NewsContentRequest;
import unnamed.NewsDatabase;
import unnamed.NewsItem;
import unnamed.Notice;
import unnamed.ReportIssueRequest;
import unnamed.SystimeSyncApi;
import unnamed.Task;
import unnamed.TaskDispatcher;
import unnamed.TaskListener;
import unnamed.UserInfo;
import unnamed.Word;

/** The rules the jobs rest on: dispatcher, request building, response envelope, login hashing, channel and doc storage. */
@RunWith(AppTestRunner.class)
public class FrameworkRulesTest {
	/**
	 * runUntil is used as a boolean: it pumps the app until the condition holds or the given
	 * milliseconds of waiting run out.
	 */
	private final AppHost host = new AppHost();
	/**
	 * A copy-on-write list because onFinished may add from worker threads while the test thread
	 * calls contains or containsAll on it.
	 */
	private final List<Task> finished = new CopyOnWriteArrayList<Task>();
	/**
	 * Sticky flag: once any finish callback runs off the main looper it stays true for the rest of
	 * the test.
	 */
	private boolean offMain;
	/**
	 * One listener shared by every task built in this class; only onFinished records anything.
	 */
	private final TaskListener listener = new TaskListener() {
		public void onChildFinished(Task child) {
		}

		public void onFinished(Task end) {
			// Looper.myLooper() is null on a thread with no looper, and that also counts as off
			// the main thread.
			offMain |= Looper.myLooper() != Looper.getMainLooper();
			finished.add(end);
		}

		public void onCancel() {
		}
	};

	/**
	 * Dispatches the task and waits up to 20 s for its onFinished, failing with the task's name
	 * otherwise; returning the task keeps its concrete type so calls like getResult can be
	 * chained.
	 */
	private <T extends BaseApi> T send(T task) {
		task.dispatch();
		assertTrue("no onFinished for " + task, host.runUntil(() -> finished.contains(task), 20000));
		return task;
	}

	private static StubServer server() {
		return AppTestRunner.server;
	}

	/**
	 * Asserts that at least one request arrived first, so a missing request fails with the path
	 * named instead of an index error.
	 */
	private static Received last(String path) {
		List<Received> l = server().received(path);
		assertFalse("server got no " + path, l.isEmpty());
		return l.get(l.size() - 1);
	}

	/**
	 * Adds the hex MD5 of the password to the user string, then hashes the lowercase hex text of
	 * each round with SHA-1 a thousand times. Callers pass the user already lowercased wherever
	 * the app is expected to lowercase it.
	 */
	private static String hash(String user, String password) throws Exception {
		String s = user + hex(MessageDigest.getInstance("MD5").digest(password.getBytes()));
		for (int i = 0; i < 1000; i++) {
			s = hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes()));
		}
		return s;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// %02x on a Byte prints a negative value as its unsigned form, so -1 gives ff, and
			// pads 0x0a to 0a.
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	@Test
	public void dispatcherRunsMoreTasksThanThreadsAndReportsOnTheMainLooper() {
		// Start-up traffic may already have hit this path, so the final check compares against
		// this baseline with >= rather than an exact count.
		int before = server().received("config/systime-sync").size();
		List<SystimeSyncApi> tasks = new LinkedList<SystimeSyncApi>();
		// Twelve tasks outnumber the five free slots the dispatcher reports when idle, so some
		// must wait for a slot.
		for (int i = 0; i < 12; i++) {
			tasks.add(new SystimeSyncApi(listener));
			tasks.get(i).dispatch();
		}
		assertTrue(host.runUntil(() -> finished.containsAll(tasks), 30000));
		// Every onFinished ran on the main looper.
		assertFalse(offMain);
		for (SystimeSyncApi t : tasks) {
			assertEquals(0, t.getResult().getCode());
			assertTrue(t.getResponse().isSuccess());
		}
		assertTrue(server().received("config/systime-sync").size() >= before + 12);
		// runUntil rather than a plain assert, because slots may be released after the finish
		// callback has already fired.
		assertTrue("slots given back", host.runUntil(() -> TaskDispatcher.getInstance().getAvailable() == 5, 5000));
	}

	@Test
	public void cancelledBrokenAndOfflineTasksFinishWithTheirCodes() {
		GetLikeRequest cancelled = new GetLikeRequest(listener);
		// A task cancelled before dispatch is expected to finish with result code 1, a
		// ReportIssueRequest sent with nothing set with 2, and an offline send with 3.
		cancelled.cancel();
		assertEquals(1, send(cancelled).getResult().getCode());

		assertEquals(2, send(new ReportIssueRequest(listener)).getResult().getCode());

		// Foreground is restored before the asserts, so a failing check cannot leave the app
		// offline for the next case.
		HipuApplication.getInstance().setForeground(false);
		GetLikeRequest offline = send(new GetLikeRequest(listener));
		HipuApplication.getInstance().setForeground(true);
		assertEquals(3, offline.getResult().getCode());
		assertEquals(-9999, offline.getResponse().getCode());
		// Neither the offline request nor the rejected report reached the stub.
		assertTrue(server().received("interact/get-like").isEmpty());
		assertTrue(server().received("proxy/report-issue").isEmpty());
	}

	@Test
	public void loginSendsTheHashedPasswordAndOnlyASuccessSetsTheCookie() throws Exception {
		LoginTask named = new LoginTask(listener);
		// The mixed-case email is sent lowercased and the hash is salted with the lowercase form;
		// the wrong password gets code 31, with no user info and no cookie stored.
		named.setLoginCredentials("Reader@Example.COM", "wrong-pw");
		send(named);
		Received r = last("user/login");
		assertEquals("reader@example.com", r.param("username"));
		assertEquals(hash("reader@example.com", "wrong-pw"), r.param("password"));
		assertEquals("1", r.param("platform"));
		assertEquals(31, named.getResponse().getCode());
		assertFalse(named.getResponse().isSuccess());
		assertNull(named.getUserInfo());
		assertNull(AppState.getInstance().getCookie());

		LoginTask guest = new LoginTask(listener);
		// An HG_ guest name keeps its case in the username parameter, but its hash is salted with
		// the lowercase name; the stub echoes the hash back as credits.
		guest.setLoginCredentials("HG_MiXed1", "HG_MiXed1");
		send(guest);
		r = last("user/login");
		assertEquals("HG_MiXed1", r.param("username"));
		assertEquals(hash("hg_mixed1", "HG_MiXed1"), r.param("password"));
		assertTrue(guest.getResponse().isSuccess());
		assertEquals(r.param("password"), guest.getUserInfo().credits);
		String cookie = guest.getResponse().getData().getString("cookie");
		assertEquals(cookie, AppState.getInstance().getCookie());

		GetLikeRequest likes = new GetLikeRequest(listener);
		// An empty last_docid must be left out of the query, while appid, version and the stored
		// cookie header go on the request.
		likes.setLikeQuery("", 10, "news", false);
		send(likes);
		r = last("interact/get-like");
		assertEquals(cookie, r.headers.get("cookie"));
		assertEquals("financing", r.param("appid"));
		assertEquals("010804", r.param("version"));
		assertEquals("10", r.param("count"));
		assertFalse("empty value not sent", r.params.containsKey("last_docid"));
		assertEquals(0, likes.getResponse().getCode());
		assertTrue(likes.getLikes().isEmpty());
	}

	@Test
	public void sessionUnknownCode33LogsTheStoredGuestInAgain() throws Exception {
		host.run(1000); // start-up replies first: any reply to the app's own callback ends a pending login
		// A named account with no credits and a stale cookie gets 33 back, and there is nothing to
		// log in again with.
		UserInfo named = new UserInfo();
		named.username = "reader@example.com";
		named.accountType = 1;
		AppState.getInstance().setAccount(named);
		AppState.getInstance().setCookie("sid=stale");
		assertEquals("no credits: nothing to log in with", 33, send(new GetLikeRequest(listener)).getResponse().getCode());

		// A guest account with the same stale cookie should trigger a background re-login after
		// the failed request.
		UserInfo account = new UserInfo();
		account.username = "HG_Stale42";
		account.accountType = 0;
		AppState.getInstance().setAccount(account);
		AppState.getInstance().setCookie("sid=stale");

		// The request itself ends with result 0, while its envelope carries 33 and the likes are
		// never parsed.
		GetLikeRequest likes = send(new GetLikeRequest(listener));
		assertEquals(0, likes.getResult().getCode());
		assertEquals(33, likes.getResponse().getCode());
		assertFalse(likes.getResponse().isSuccess());
		assertNull("no parse on failure", likes.getLikes());

		assertTrue(host.runUntil(() -> !server().received("user/login").isEmpty()
				&& !"sid=stale".equals(AppState.getInstance().getCookie()), 20000));
		// get(0) is the re-login, because the named account above produced no login request.
		Received r = server().received("user/login").get(0);
		assertEquals("HG_Stale42", r.param("username"));
		assertEquals(hash("hg_stale42", "HG_Stale42"), r.param("password"));
		assertEquals("sid=stale", r.headers.get("cookie"));
		// substring(4) drops the "sid=" prefix to get the session id; the stub's state is locked
		// because its server threads change it.
		String sid = AppState.getInstance().getCookie().substring(4);
		synchronized (server().state()) {
			assertTrue(server().state().sessions.containsKey(sid));
		}
	}

	@Test
	public void tokensAndIdListsArriveWholeAndDeflatedRepliesAreRead() {
		AccountLoginTask weibo = new AccountLoginTask(listener);
		// The token's +, / and = must arrive unchanged, which shows the value is form-encoded.
		weibo.setOtherAccount("1900000001", "2.00Ab+c/d=", 0, 0);
		send(weibo);
		assertEquals("2.00Ab+c/d=", last("user/login-other-account").param("access_token"));

		ContentApi docs = new ContentApi(listener);
		// The null entry is skipped and the remaining ids are joined with commas.
		docs.requestDocuments(new String[] { "n0003", null, "n0004" }, false, false, false, false, false);
		send(docs);
		assertEquals("n0003,n0004", last("contents/content").param("docid"));

		// With deflated replies, both the task path and NewsContentRequest must still decode the
		// body.
		server().deflateReplies = true;
		SystimeSyncApi sync = send(new SystimeSyncApi(listener));
		assertTrue(sync.getResponse().isSuccess());
		assertTrue(new NewsContentRequest().fetchContents(new String[] { "n0003" }));
	}

	@Test
	public void postRequestsSendTheirBodyGzipped() {
		FeedbackRequest feedback = new FeedbackRequest(listener);
		feedback.setFeedback("slow pages", "reader");
		assertTrue(send(feedback).getResponse().isSuccess());
		Received r = last("proxy/feedback");
		assertEquals("POST", r.method);
		assertEquals("gzip", r.headers.get("content-encoding"));
		assertEquals("application/x-www-form-urlencoded", r.headers.get("content-type"));
		assertEquals("slow pages", r.param("feedback"));
		assertEquals("reader", r.param("username"));
		assertEquals("financing", r.param("appid"));
	}

	@Test
	public void contentRequestTakesOnlyASuccessEnvelope() {
		NewsContentRequest ok = new NewsContentRequest();
		// The empty id is dropped, so one item comes back for two ids.
		assertTrue(ok.fetchContents(new String[] { "n0003", "" }));
		assertEquals(1, ok.getContents().size());
		assertEquals("n0003", ((NewsItem) ok.getContents().get(0)).docId);
		assertTrue(((NewsItem) ok.getContents().get(0)).content.length() > 0);
		assertEquals("010804", last("contents/content").param("version"));

		// The stale cookie makes the stub refuse; fetchContents then returns false and leaves
		// contents null, though the cookie header was still sent.
		AppState.getInstance().setCookie("sid=stale");
		NewsContentRequest refused = new NewsContentRequest();
		assertFalse(refused.fetchContents(new String[] { "n0003" }));
		assertNull(refused.getContents());
		assertEquals("sid=stale", last("contents/content").headers.get("cookie"));
	}

	@Test
	public void channelExpiresFifteenMinutesFromItsLastUpdate() {
		Channel c = new Channel();
		// A channel that was never updated is not expired; 14 minutes ago is fresh, 16 minutes ago
		// is expired, and a last update 16 minutes in the future also counts as expired.
		assertFalse("never updated", c.isExpired());
		long now = new Date().getTime();
		c.lastUpdate = now - 14 * 60000L;
		assertFalse(c.isExpired());
		c.lastUpdate = now - 16 * 60000L;
		assertTrue(c.isExpired());
		c.lastUpdate = now + 16 * 60000L;
		assertTrue("clock moved back", c.isExpired());
	}

	@Test
	public void channelCacheSavesOnlyVisitedChannelsAndRestoresThem() {
		ChannelCache cache = new ChannelCache();
		// userId 7 places channel files under users/7/<channel id> in the root dir, which the
		// removal check at the end relies on.
		cache.userId = 7;
		Channel seen = new Channel("1001", "科技", "category", "x");
		NewsItem doc = new NewsItem();
		doc.docId = "n0003";
		doc.cache = new Object();
		seen.topWords.add(doc);
		Word w = new Word();
		w.text = "手机";
		seen.selectedWords.add(w);
		seen.markVisited();
		cache.addChannel(seen);
		// Saving a visited channel clears its visited flag and drops the in-memory cache object of
		// its docs.
		cache.saveChannel(seen);
		assertFalse(seen.visited);
		assertNull(doc.cache);

		Channel unseen = new Channel("1002", "财经", "category", "y");
		unseen.topWords.add(doc);
		cache.saveChannel(unseen);
		assertNull("not visited, not saved", cache.loadChannel("1002"));

		// A new channel with the same id is filled from the saved file, top words and selected
		// words included.
		Channel fresh = new Channel("1001", "科技", "category", "x");
		cache.restoreChannelData(fresh);
		assertEquals("n0003", ((NewsItem) fresh.topWords.get(0)).docId);
		assertEquals("手机", ((Word) fresh.selectedWords.get(0)).text);

		cache.removeChannel("1001");
		assertFalse(cache.hasChannel("1001"));
		assertFalse(new File(FileUtils.getRootDir() + "/users/7/1001").exists());
	}

	@Test
	public void newsDatabaseKeepsDocsContentAndFavourites() {
		NewsItem meta = new NewsItem();
		meta.docId = "d1";
		meta.title = "标题";
		meta.liked = true;
		meta.likeCount = 4;
		NewsDatabase.saveDocMeta(meta);
		// A round trip keeps title, liked flag and like count, favourite defaults to false, and an
		// unknown id gives null.
		NewsItem read = NewsDatabase.getDocumentMeta("d1");
		assertEquals("标题", read.title);
		assertTrue(read.liked);
		assertFalse(read.favorite);
		assertEquals(4, read.likeCount);
		assertNull(NewsDatabase.getDocumentMeta("d2"));

		NewsDatabase.saveDocContent("d1", "<p>正文</p>", "[]", "1001");
		assertEquals("<p>正文</p>", NewsDatabase.getDocument("d1").content);
		assertEquals("1001", NewsDatabase.getDocument("d1").bottomChannels);
		// Empty content is stored as null, not as an empty string.
		NewsDatabase.saveDocContent("d2", "", "[]", "1001");
		assertNull("empty content not stored", NewsDatabase.getDocument("d2").content);

		NewsDatabase.clearFavoriteDocs();
		LinkedList favs = new LinkedList();
		for (int i = 0; i < 3; i++) {
			NewsItem f = new NewsItem();
			f.docId = "f" + i;
			f.favorite = true;
			favs.add(f);
		}
		NewsDatabase.saveFavoriteDocs(favs);
		// Saving the same three favourites twice must not duplicate them: the page at offset 1,
		// size 5, holds 2 items starting with f1.
		NewsDatabase.saveFavoriteDocs(favs);
		LinkedList page = NewsDatabase.getFavoriteDocs(1, 5);
		assertEquals(2, page.size());
		assertEquals("f1", ((NewsItem) page.get(0)).docId);
		assertTrue(((NewsItem) page.get(0)).favorite);
		NewsDatabase.deleteFavoriteDoc("f1");
		assertEquals(2, NewsDatabase.getFavoriteDocs(0, 5).size());

		NewsDatabase.saveDocContent("unread", "<p>离线</p>", "[]", "1001");
		// The same NewsItem is saved under 2001 new ids, pushing d1 among the oldest before the
		// purge; the unread doc's content must survive the purge.
		for (int i = 0; i < 2001; i++) {
			meta.docId = "m" + i;
			NewsDatabase.saveDocMeta(meta);
		}
		NewsDatabase.purgeOldDocs();
		assertNull("read long ago", NewsDatabase.getDocument("d1").content);
		assertEquals("not read", "<p>离线</p>", NewsDatabase.getDocument("unread").content);

		Notice expired = new Notice();
		expired.endDate = "2000-01-01";
		assertFalse("an expired notice is not shown, even the first time", NewsDatabase.saveNotice(expired));
	}
}
