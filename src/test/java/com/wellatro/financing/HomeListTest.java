/*
 * Drives the home news list UI against the stub server. AppHost brings up the home screen, the
 * tests poke views, fire list callbacks and send synthetic touches, and then they wait on counts
 * of requests the stub received. count() filters received requests by one parameter value, and a
 * null value matches every request. row() scrolls an item into view before returning its child
 * view, which the other helpers need before they click inside a row. Stub state is read and
 * changed only under its own lock, because the server's threads also use it.
 */
package com.wellatro.financing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.ui.guide.UserGuideAddChannelActivity;
import com.wellatro.financing.ui.guide.WelcomeActivity;
import com.wellatro.financing.ui.sidebar.NoticeActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;
import com.wellatro.financing.ui.widgets.NewsListView;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.Store;
import stubserver.StubServer;

import unnamed.NewsItem;

@RunWith(AppTestRunner.class)
public class HomeListTest {
	private final AppHost host = new AppHost();

	private StubServer server() {
		return AppTestRunner.server;
	}

	/**
	 * Goes through AppHost to the home screen and returns the running home activity.
	 */
	private SidebarHomeActivity home() {
		host.toHome();
		return host.find(SidebarHomeActivity.class);
	}

	private static NewsListView list(Activity a) {
		return (NewsListView) a.findViewById(R.id.listView1);
	}

	/**
	 * A null value counts every request to the api; otherwise only those whose param equals value.
	 */
	private int count(String api, String param, String value) {
		int n = 0;
		for (StubServer.Received r : server().received(api)) {
			if (value == null || value.equals(r.param(param))) {
				n++;
			}
		}
		return n;
	}

	/** The row view showing item i of the list, laid out on screen. */
	private View row(NewsListView lv, int i) {
		// Header views shift positions, and ListView keeps children only for visible rows, so the
		// child index is the position minus the first visible one. The 200 ms run lets layout
		// finish after setSelection.
		ListView l = (ListView) lv.getRefreshableView();
		int pos = i + l.getHeaderViewsCount();
		l.setSelection(pos);
		host.run(200);
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private void openFeedback(NewsListView lv, int i) {
		ListView l = (ListView) lv.getRefreshableView();
		View v = row(lv, i);
		int pos = i + l.getHeaderViewsCount();
		// Calls the long-click listener directly, with the position also as id; row() has just
		// made sure the view exists.
		l.getOnItemLongClickListener().onItemLongClick(l, v, pos, pos);
	}

	/** A finger moved over the view from (400, y0) to (400 - dx, y0 + dy) in 200 ms. */
	private static void drag(View v, int dx, int y0, int dy) {
		// Twenty steps 10 ms apart, the last being ACTION_UP at t + 200; with dx 300 the x goes
		// 400, 385, … 100, a leftward swipe.
		long t = SystemClock.uptimeMillis();
		float x0 = 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 20 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x0 - dx * i / 20f, y0 + dy * i / 20f, 0));
		}
	}

	private String userChannel() {
		synchronized (server().state()) {
			// Takes the first user in the store and that user's first channel, and fails if the
			// store has no user.
			Store.User u = server().state().users.values().iterator().next();
			return u.channels.get(0);
		}
	}

	private NewsListView toChannel(SidebarHomeActivity home, String id) {
		String name;
		synchronized (server().state()) {
			name = server().state().channels.get(id).name;
		}
		home.selectChannel(id, name, 2);
		// Waits both for the channel request and for a non-empty list, then runs 300 ms more so
		// the rows are laid out.
		host.runUntil(() -> count("news-list-for-channel", "channel_id", id) > 0 && !list(home).getNewsList().isEmpty(), 10000);
		host.run(300);
		return list(home);
	}

	@Test
	public void homeListShowsNewsAndRefreshesAndLoadsMore() {
		SidebarHomeActivity home = home();
		NewsListView lv = list(home);
		List<NewsItem> items = lv.getNewsList();
		assertFalse(items.isEmpty());
		assertTrue(count("channel/best-news", "cstart", "0") > 0);
		// The first item's title must be on screen.
		assertTrue(AppHost.texts(home).contains(items.get(0).title));

		int before = count("channel/best-news", "cstart", "0");
		host.click(R.id.btnRefresh);
		// Refresh sends another first-page request, and the wait also needs the refresh spinner to
		// stop.
		assertTrue(host.runUntil(() -> count("channel/best-news", "cstart", "0") > before && !lv.isRefreshing(), 10000));

		synchronized (server().state()) { // a newer story arrives: the next page starts with the last row shown
			Store.Doc newer = new Store.Doc();
			newer.id = "n9999";
			newer.channel = server().state().docs.get(items.get(0).docId).channel;
			newer.time = System.currentTimeMillis();
			server().state().docs.put(newer.id, newer);
		}
		// The next page's cstart equals the number of rows shown.
		String next = String.valueOf(items.size());
		row(lv, items.size() - 1);
		assertTrue(host.runUntil(() -> count("channel/best-news", "cstart", next) > 0, 10000));
		host.run(500);
		// With one newer story pushed in, that page starts with the last row already shown, and
		// the list must keep its old length, so the repeat is not appended.
		assertEquals("the last row is not repeated", next, String.valueOf(lv.getNewsList().size()));
	}

	@Test
	public void leftMenuSwitchesToSubscribedChannel() {
		SidebarHomeActivity home = home();
		String id = userChannel();
		host.click(R.id.btnToggle);
		host.run(300);
		ListView menu = (ListView) home.leftMenuFragment.getView().findViewById(R.id.listView);
		// The menu fills from the network, so wait for more than three rows before clicking.
		assertTrue(host.runUntil(() -> menu.getAdapter().getCount() > 3, 10000));
		String name;
		synchronized (server().state()) {
			name = server().state().channels.get(id).name;
		}
		// The subscribed channel is expected at menu position 2.
		View v = menu.getChildAt(2 - menu.getFirstVisiblePosition());
		assertTrue(AppHost.texts(home).contains(name));
		menu.performItemClick(v, 2, 2);
		assertTrue(host.runUntil(() -> count("news-list-for-channel", "channel_id", id) > 0, 10000));
		host.run(500);
		assertEquals(name, ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
		// A subscribed channel shows its name as the title and makes the edit button visible.
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnEditCh).getVisibility());

		// Logs in from the profile header; after login, home returns with the popular-news title.
		host.click(R.id.profileContainer);
		assertTrue(host.runUntil(() -> host.current().findViewById(R.id.unlogin_header) != null, 10000));
		((ViewGroup) host.current().findViewById(R.id.unlogin_header)).getChildAt(0).performClick();
		assertTrue(host.runUntil(() -> host.current().findViewById(R.id.btnLogin) != null, 10000));
		((TextView) host.current().findViewById(R.id.email)).setText("reader@example.com");
		((TextView) host.current().findViewById(R.id.password)).setText("reader123");
		host.click(R.id.btnLogin);
		assertTrue(host.runUntil(() -> host.current() == home, 15000));
		host.run(500);
		assertEquals(home.getString(R.string.popular_news), ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void likeAndDislikeFromFeedbackPanel() {
		SidebarHomeActivity home = home();
		NewsListView lv = list(home);
		NewsItem first = (NewsItem) lv.getNewsList().get(0);
		int likes = first.likeCount;
		openFeedback(lv, 0);
		View r = row(lv, 0);
		r.findViewById(R.id.txtLike).performClick();
		assertTrue(host.runUntil(() -> count("interact/like-news", "docid", first.docId) > 0, 10000));
		host.run(300);
		// The like raises the count by one and sets liked on the same NewsItem object.
		assertEquals(likes + 1, first.likeCount);
		assertTrue(first.liked);

		NewsItem second = (NewsItem) lv.getNewsList().get(1);
		openFeedback(lv, 1);
		row(lv, 1).findViewById(R.id.txtUnlike).performClick();
		assertTrue(host.runUntil(() -> count("interact/dislike-news", "docid", second.docId) > 0, 10000));
		// A dislike removes the item from the list.
		assertTrue(host.runUntil(() -> !lv.getNewsList().contains(second), 5000));
	}

	@Test
	public void questionPopupSendsTheAnswer() {
		SidebarHomeActivity home = home();
		NewsListView lv = toChannel(home, userChannel());
		openFeedback(lv, 0);
		row(lv, 0).findViewById(R.id.txtLike).performClick();
		// In a subscribed channel a like brings up a question popup; questionId is read before
		// answering, so the record can be matched to it.
		assertTrue(host.runUntil(() -> lv.questionPopup != null, 10000));
		String token = lv.questionId;
		lv.questionPopup.getContentView().findViewById(R.id.btnOk).performClick();
		assertTrue(host.runUntil(() -> count("interact/answer-questions", null, null) > 0, 10000));
		synchronized (server().state()) {
			Object a = server().state().records("answer").get(0);
			// The saved answer record must hold "yes" and the question's id.
			assertTrue(a.toString(), a.toString().contains("\"answer\":\"yes\"") && a.toString().contains(token));
		}
	}

	@Test
	public void noticeShowsOverHomeAndStaysClosed() {
		host.start(WelcomeActivity.class);
		// First run goes from welcome to the channel guide; Next leads to the notice over home.
		assertTrue(host.runUntil(() -> host.current() instanceof UserGuideAddChannelActivity, 30000));
		host.run(300);
		host.click(R.id.btnNext);
		assertTrue(host.runUntil(() -> host.current() instanceof NoticeActivity, 30000));
		NoticeActivity notice = (NoticeActivity) host.current();
		assertTrue(host.runUntil(() -> notice.progressBar.getVisibility() == View.GONE, 10000));
		// The notice's image was fetched from the stub before the spinner hid.
		assertTrue(count("/notice/1.png", null, null) > 0);
		closeButton(notice.getWindow().getDecorView()).performClick();
		host.run(300);
		assertTrue(host.current() instanceof SidebarHomeActivity);

		host.current().finish();
		host.run(300);
		host.start(SidebarHomeActivity.class);
		host.run(2000);
		// After a restart the alert is requested again, but the closed notice does not reopen over
		// home.
		assertTrue(count("appx/alert-message", null, null) > 1);
		assertTrue(host.current() instanceof SidebarHomeActivity);
	}

	/**
	 * Depth-first search returning the first ImageButton under the view, or null.
	 */
	private static View closeButton(View v) {
		if (v instanceof ImageButton) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = closeButton(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static List<String> tips(Activity a) {
		WindowManager wm = (WindowManager) a.getSystemService(Activity.WINDOW_SERVICE);
		List<String> out = new ArrayList<String>();
		// Tips are overlay views added to the window manager; the text is read from each one's
		// first child.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof SwipableVerticalLinearLayout) {
				out.add(((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
			}
		}
		return out;
	}


	@Test
	public void firstUseTipsShowInTurnAndBackTwiceExits() {
		SidebarHomeActivity home = home();
		assertEquals(Arrays.asList("滑动屏幕，打开频道列表"), tips(home));
		WindowManager wm = (WindowManager) home.getSystemService(Activity.WINDOW_SERVICE);
		// Dragging the tip 300 px left opens the sliding menu; closing it brings up the second
		// tip.
		drag(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0), 300, 300, 0);
		host.run(300);
		assertTrue(home.slidingMenu.isMenuShowing());
		host.click(R.id.btnToggle);
		host.run(300);
		assertEquals(Arrays.asList("滑动屏幕，发现更多频道"), tips(home));

		// The first back only shows the exit prompt toast; the second finishes the activity.
		home.onBackPressed();
		assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void loadMoreStopsAfterAnEmptyPage() {
		SidebarHomeActivity home = home();
		NewsListView lv = list(home);
		int n = lv.getNewsList().size();
		row(lv, n - 1);
		assertTrue(host.runUntil(() -> count("channel/best-news", "cstart", String.valueOf(n)) > 0, 10000));
		host.run(500);
		row(lv, 0);
		// Scrolling away and back to the end must not request the same page again, and the list
		// length stays n.
		row(lv, n - 1);
		host.run(500);
		assertEquals(1, count("channel/best-news", "cstart", String.valueOf(n)));
		assertEquals(n, lv.getNewsList().size());
	}

	@Test
	public void likeThatCannotBeSentIsUndone() throws Exception {
		SidebarHomeActivity home = home();
		NewsListView lv = list(home);
		NewsItem first = (NewsItem) lv.getNewsList().get(0);
		int likes = first.likeCount;
		// Binds a free port and closes it, so nothing listens there, then points http.proxyPort at
		// it; the test relies on this to make the like request fail.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		openFeedback(lv, 0);
		row(lv, 0).findViewById(R.id.txtLike).performClick();
		// The like shows at once, before the request has failed.
		assertTrue(first.liked);
		// Once sending fails, the liked flag and the count are put back.
		assertTrue(host.runUntil(() -> !first.liked, 10000));
		assertEquals(likes, first.likeCount);
	}

	@Test
	public void unansweredQuestionIsSentAsIgnored() {
		SidebarHomeActivity home = home();
		NewsListView lv = toChannel(home, userChannel());
		openFeedback(lv, 0);
		row(lv, 0).findViewById(R.id.txtLike).performClick();
		assertTrue(host.runUntil(() -> lv.questionPopup != null, 10000));
		// Nothing is clicked, so the answer is sent on its own within 20 s, marked "ignore".
		assertTrue(host.runUntil(() -> count("interact/answer-questions", null, null) > 0, 20000));
		synchronized (server().state()) {
			assertTrue(server().state().records("answer").get(0).toString().contains("\"answer\":\"ignore\""));
		}
	}

	@Test
	public void freshChannelIsNotFetchedAgain() {
		SidebarHomeActivity home = home();
		String id = userChannel();
		toChannel(home, id);
		// Selecting "-999" with no name leaves the channel, so returning to it goes through the
		// selection path again.
		home.selectChannel("-999", null, 0);
		host.run(500);
		toChannel(home, id);
		host.run(500);
		// Only one first-page request for the channel, since it was still fresh when reselected.
		assertEquals(1, count("news-list-for-channel", "cstart", "0"));
	}
}
