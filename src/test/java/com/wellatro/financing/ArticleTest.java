/*
 * Drives the app's article screen and the screens it opens through AppHost, against the StubServer
 * that AppTestRunner starts fresh for each test. Most tests go home with open(), tap a home row,
 * wait until the article content has loaded, then press buttons, swipe or pick share rows. They
 * check both the views and what the server received (last) or stored (user). Every read of the
 * server's state holds the lock on server().state(). The remaining tests start one screen directly
 * with host.start or call a static helper.
 */
package com.wellatro.financing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.ui.content.HipuWebViewActivity;
import com.wellatro.financing.ui.content.NewsActivity;
import com.wellatro.financing.ui.content.NewsContentView;
import com.wellatro.financing.ui.content.SlideViewActivity;
import com.wellatro.financing.ui.content.SlideViewItem;
import com.wellatro.financing.ui.content.SwipableViewSwitcher;
import com.wellatro.financing.ui.lists.ContentListActivity;
import com.wellatro.financing.ui.settings.InternalReportActivity;
import com.wellatro.financing.ui.weibo.AddWeiboCommentActivity;
import com.wellatro.financing.ui.weibo.WeiboCommentsListActivity;
import com.wellatro.financing.ui.weibo.WeiboFriendsPickerActivity;
import com.wellatro.financing.ui.widgets.NewsListView;
import com.wellatro.financing.util.DislikeOptionDialog;
import com.wellatro.financing.util.ShareAppPicker;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;
import unnamed.AppState;
import unnamed.KeyValuePair;
import unnamed.NewsItem;

@RunWith(AppTestRunner.class)
public class ArticleTest {
	/**
	 * JUnit builds a new instance for each test method, so every test begins with an empty
	 * activity stack.
	 */
	private final AppHost host = new AppHost();

	private static StubServer server() {
		return AppTestRunner.server;
	}

	/**
	 * Steps the app in host slices until cond holds; after 15000 ms it fails, and the message
	 * names the front activity to show where the flow stopped.
	 */
	private void await(String what, BooleanSupplier cond) {
		assertTrue(what + ", at " + host.current(), host.runUntil(cond, 15000));
	}

	/**
	 * Returns the newest request the server recorded for api, or null if there is none. Tests use
	 * it both as a wait condition and to read that request's parameters or body.
	 */
	private StubServer.Received last(String api) {
		List<StubServer.Received> l = server().received(api);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/**
	 * Looks up the server's record for the account the app currently holds, keyed by its userId.
	 * Returns null if the server has no such user.
	 */
	private Store.User user() {
		synchronized (server().state()) {
			return server().state().users.get(AppState.getInstance().getAccount().userId);
		}
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.txtTitle)).getText().toString();
	}

	/**
	 * Reads the data last passed to loadDataWithBaseURL by the page the switcher shows now, so
	 * after a swipe it reads the new page.
	 */
	private static String html(NewsActivity a) {
		View v = ((SwipableViewSwitcher) a.findViewById(R.id.switcher)).getCurrentView();
		return shadowOf((NewsContentView) v).getLastLoadDataWithBaseURL().data;
	}

	private NewsActivity open() {
		return open(n -> true);
	}

	/** Goes home and taps the first home row that matches; returns the article screen once its content shows. */
	private NewsActivity open(Predicate<NewsItem> which) {
		// The home list's rows are scanned from 0 until the predicate matches. If no row matches,
		// get runs past the end of the list and throws.
		host.toHome();
		NewsListView lv = (NewsListView) host.current().findViewById(R.id.listView1);
		ListView l = (ListView) lv.getRefreshableView();
		int i = 0;
		while (!which.test((NewsItem) lv.getNewsList().get(i))) {
			i++;
		}
		// Adapter positions count the list's header views. With one header, news row 0 is at
		// position 1.
		int pos = i + l.getHeaderViewsCount();
		// setSelection brings the row into the laid-out range, and the run gives the list time to
		// lay it out before getChildAt.
		l.setSelection(pos);
		host.run(200);
		// Only visible rows have child views, so the child index is the position minus the first
		// visible position.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
		await("article", () -> host.current() instanceof NewsActivity);
		NewsActivity a = (NewsActivity) host.current();
		// The content counts as shown once the page html holds a paragraph and the loading
		// animation is no longer visible.
		await("content", () -> html(a).contains("<p>") && a.findViewById(R.id.loadingAnimation).getVisibility() != View.VISIBLE);
		return a;
	}

	/**
	 * Reads AppState.tempList, the list the article screen pages through. Tests compare the
	 * screens against it.
	 */
	private static NewsItem item(int i) {
		return (NewsItem) AppState.getInstance().tempList.get(i);
	}

	/**
	 * Sends a 300 px leftward drag in 100 ms: down at x=400, a move to 250, and up at 100, all on
	 * the same y.
	 */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/**
	 * Opens the share picker and lets the grid lay out. It then clicks the first cell whose first
	 * non-empty text equals row, and fails if no cell matches.
	 */
	private void share(String row) {
		host.click(R.id.btnShare);
		await("share picker", () -> host.current() instanceof ShareAppPicker);
		GridView grid = (GridView) host.current().findViewById(R.id.gridView1);
		host.run(200);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (row.equals(text(grid.getChildAt(i)))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/**
	 * Searches depth-first for a view whose text or content description equals label, clicks the
	 * first one found and runs the app 100 ms. Returns false when nothing matches.
	 */
	private boolean tap(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())
				|| label.equals(String.valueOf(v.getContentDescription()))) {
			v.performClick();
			host.run(100);
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first non-empty text found depth-first, or null. A TextView returns its own text
	 * even when that text is empty.
	 */
	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			if (t != null && !t.isEmpty()) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void tappedRowShowsItsArticleAndSwipeShowsTheNext() {
		NewsActivity a = open();
		NewsItem first = item(0);
		assertEquals(first.title, title(a));
		synchronized (server().state()) {
			// Only the first line of the stored document text is looked for in the page html.
			assertTrue(html(a).contains(server().state().docs.get(first.docId).text.split("\n")[0]));
		}
		swipeLeft(a.findViewById(R.id.switcher));
		// The swipe shows item 1: both the title bar and the page html must change to it.
		await("next article", () -> title(a).equals(item(1).title) && html(a).contains(item(1).title));
		// The screen is destroyed only after a second back call.
		a.onBack(null);
		a.onBack(null);
		await("back home", () -> a.isDestroyed());
		NewsListView home = (NewsListView) host.current().findViewById(R.id.listView1);
		// The home list records the article last shown, which is row 1 after the swipe, not the
		// tapped row 0.
		assertEquals(1, NewsListView.getLastClickedPosition(home));
	}

	@Test
	public void imageLinkOpensGalleryAtThatImage() {
		NewsActivity a = open();
		// Captures the href of each link to image.php in the page html.
		Matcher m = Pattern.compile("<a href=\"([^\"]*image\\.php[^\"]*)\"").matcher(html(a));
		// The two finds leave group(1) on the second image link, so the gallery is expected to
		// open at "2/".
		assertTrue(m.find() && m.find());
		NewsContentView page = (NewsContentView) ((SwipableViewSwitcher) a.findViewById(R.id.switcher)).getCurrentView();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file decodes to null
		// Gives the WebView client the link as a tap on it would. The &amp; entities in the
		// attribute are turned back into plain & first.
		page.getWebViewClient().shouldOverrideUrlLoading(page, m.group(1).replace("&amp;", "&"));
		await("gallery", () -> host.current() instanceof SlideViewActivity);
		SlideViewActivity g = (SlideViewActivity) host.current();
		assertEquals("2/" + item(0).imageUrls.size(), g.indexIndicator.getText().toString());
		assertEquals(item(0).title, title(g));
		SlideViewItem shown = (SlideViewItem) g.findViewById(R.id.pager1).findViewWithTag(1);
		assertEquals("image, failure text and progress, once", 3, shown.getChildCount());
		await("picture", () -> shown.progress.getVisibility() == View.GONE);
		assertEquals("the 480-wide picture, not the 654-wide placeholder", 480, ((BitmapDrawable) shown.getImageView().getDrawable()).getBitmap().getWidth());
		tap(g.getWindow().getDecorView(), "保存");
		// Strips the toast's fixed prefix to leave the saved file path. A non-zero length shows
		// that the picture was written.
		String saved = String.valueOf(ShadowToast.getTextOfLatestToast()).replace("图片已保存到 ", "");
		assertTrue(saved, new File(saved).length() > 0);
	}

	@Test
	public void originalOpensTheArticlePage() {
		NewsActivity a = open();
		host.click(R.id.btnOriginal);
		await("web page", () -> host.current() instanceof HipuWebViewActivity);
		HipuWebViewActivity w = (HipuWebViewActivity) host.current();
		android.webkit.WebView web = (android.webkit.WebView) w.findViewById(R.id.webView1);
		assertEquals(item(0).url, shadowOf(web).getLastLoadedUrl());
		// Reporting progress 100 to the chrome client must hide the progress bar.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, w.progressBar.getVisibility());
	}

	@Test
	public void reportFromSharePickerSendsTheCheckedReason() throws Exception {
		// Internal reporting is switched on so that the share picker offers the report row.
		HipuApplication.getInstance().setInternalReport(true);
		NewsActivity a = open();
		share(a.getString(R.string.report));
		await("report screen", () -> host.current() instanceof InternalReportActivity);
		InternalReportActivity r = (InternalReportActivity) host.current();
		host.run(300);
		ExpandableListView list = r.reportList;
		// Checks the reason at list position 1, which the test expects to arrive at the server as
		// code 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		tap(host.current().getWindow().getDecorView(), "提交");
		await("report sent", () -> last("proxy/report-issue") != null);
		// The request body is a JSON array, and its first element carries the reason code and the
		// document id.
		JSONObject sent = new JSONArray(last("proxy/report-issue").body).getJSONObject(0);
		assertEquals(0, sent.getInt("code"));
		assertEquals(item(0).docId, sent.getString("docid"));
	}

	@Test
	public void relatedChannelOpensItsListAndSourceItsSourceList() {
		NewsActivity a = open();
		ViewGroup related = (ViewGroup) a.findViewById(R.id.relatedChannels);
		// Takes the last related-channel chip and keeps its text to compare with the list title.
		TextView ch = (TextView) related.getChildAt(related.getChildCount() - 1);
		String name = ch.getText().toString();
		ch.performClick();
		await("channel list", () -> host.current() instanceof ContentListActivity);
		ContentListActivity c = (ContentListActivity) host.current();
		assertEquals(name, ((TextView) c.findViewById(R.id.channel_title)).getText().toString());
		await("channel news", () -> last("news-list-for-channel") != null);
		host.run(300);
		View page = c.findViewById(R.id.container);
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at x=100 and moves to 200 by 10 ms and 300 by 20 ms. It then stays
		// at 300 at 400 ms and 600 ms and lifts at 700 ms, so all the movement ends long before
		// the lift.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int[] move : new int[][] { { 200, 10 }, { 300, 20 }, { 300, 400 }, { 300, 600 } }) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + move[1], MotionEvent.ACTION_MOVE, move[0], 400, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 300, 400, 0));
		assertFalse("the finger rested before it lifted: no swipe back", c.isFinishing());
		// Finishing the list and running lets the host close it and resume the article, so
		// btnSource can be clicked there.
		c.finish();
		host.run(300);
		host.click(R.id.txtSource);
		await("source list", () -> last("news-list-for-source") != null);
		assertEquals(item(0).source, last("news-list-for-source").param("source"));
		Activity before = host.current();
		int sent = server().received("news-list-for-source").size();
		// Re-creation must produce a new activity that sends a new request for the same source and
		// holds just one list fragment.
		before.recreate();
		await("source list re-created", () -> host.current() != before && server().received("news-list-for-source").size() > sent);
		assertEquals(item(0).source, ((TextView) host.current().findViewById(R.id.channel_title)).getText().toString());
		assertEquals(item(0).source, last("news-list-for-source").param("source"));
		assertEquals("one list", 1, ((ViewGroup) host.current().findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void bookButtonSubscribesTheViewedChannel() {
		// Picks the first home article whose channel the user has not subscribed to, so the
		// article's own channel does not hide the book button.
		NewsActivity a = open(n -> {
			synchronized (server().state()) {
				return !user().channels.contains(server().state().docs.get(n.docId).channel);
			}
		});
		ViewGroup related = (ViewGroup) a.findViewById(R.id.relatedChannels);
		// Walks back from the last chip to one whose tag key, a channel id, the user has not yet
		// subscribed to.
		int i = related.getChildCount() - 1;
		while (user().channels.contains(((KeyValuePair) related.getChildAt(i).getTag()).key)) {
			i--;
		}
		related.getChildAt(i).performClick();
		await("channel list", () -> host.current() instanceof ContentListActivity);
		ContentListActivity c = (ContentListActivity) host.current();
		String id = c.getIntent().getStringExtra("channelid");
		assertEquals(View.VISIBLE, c.findViewById(R.id.btnBook).getVisibility());
		host.click(R.id.btnBook);
		// The subscription must reach both the server's user record and the app's channel cache.
		await("booked", () -> user().channels.contains(id) && AppState.getInstance().getChannelCache().hasChannel(id));
		assertEquals(View.GONE, c.findViewById(R.id.btnBook).getVisibility());
	}

	@Test
	public void likeDislikeAndFavouriteReachTheServer() {
		NewsActivity a = open();
		String doc = item(0).docId;
		// The count is taken before the click. If it was 12, the like button must read "13"
		// afterwards.
		int likes = item(0).likeCount;
		host.click(R.id.btnLike);
		await("liked", () -> user().likes.contains(doc));
		assertEquals("true", last("interact/like-news").param("in_content"));
		assertEquals(String.valueOf(likes + 1), ((TextView) a.findViewById(R.id.btnLike)).getText().toString());

		host.click(R.id.btnDislike);
		await("options", () -> host.current() instanceof DislikeOptionDialog);
		host.click(R.id.dislike_option_2);
		await("disliked", () -> user().dislikes.contains(doc));
		// Option 2 in the dialog is expected to send reason "3".
		assertEquals("3", last("interact/dislike-news").param("reason"));

		// The favourite row toggles: the first pick adds the document and the second removes it.
		share(a.getString(R.string.favorite));
		await("favourite", () -> user().favorites.contains(doc));
		share(a.getString(R.string.favorite));
		await("unfavourite", () -> !user().favorites.contains(doc));
	}

	@Test
	public void weiboCommentsListAndPostWithAFriend() {
		NewsActivity a = open();
		host.click(R.id.btnComment);
		await("comments", () -> host.current() instanceof WeiboCommentsListActivity);
		WeiboCommentsListActivity w = (WeiboCommentsListActivity) host.current();
		await("rows", () -> w.comments != null);
		assertFalse(w.comments.isEmpty());
		// The list shows one row for each loaded comment.
		assertEquals(w.comments.size(), ((ListView) w.findViewById(R.id.listview)).getAdapter().getCount());
		tap(w.getWindow().getDecorView(), "发表评论");
		await("editor", () -> host.current() instanceof AddWeiboCommentActivity);
		AddWeiboCommentActivity e = (AddWeiboCommentActivity) host.current();
		tap(e.getWindow().getDecorView(), "@好友");
		await("friends", () -> host.current() instanceof WeiboFriendsPickerActivity);
		ListView friends = (ListView) host.current().findViewById(R.id.listview);
		// The wait also requires laid-out rows, because getChildAt(0) is null until the list lays
		// out.
		await("friends listed", () -> friends.getAdapter().getCount() > 0 && friends.getChildCount() > 0);
		String name = text(friends.getChildAt(0));
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		// The picker's result is passed back to the same editor instance, which adds the chosen
		// friend as an @ mention.
		await("back to editor", () -> host.current() == e);
		EditText edit = (EditText) e.findViewById(R.id.edtComment);
		assertTrue(edit.getText().toString(), edit.getText().toString().contains("@"));
		edit.append("好文");
		host.click(R.id.btnSend);
		await("posted", () -> e.isDestroyed());
		assertEquals(e.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentMustBeNonEmptyAndWithinTheLimit() {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddWeiboCommentActivity.class).putExtra("shareData", " http://x");
		AddWeiboCommentActivity e = host.start(AddWeiboCommentActivity.class, i);
		host.click(R.id.btnSend);
		assertEquals(e.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) e.findViewById(R.id.edtComment);
		StringBuilder b = new StringBuilder();
		// With 130 characters the counter shows 5 left. Six more go one past the limit, so sending
		// is refused with the length toast and the button stays enabled.
		for (int k = 0; k < 130; k++) {
			b.append('字');
		}
		edit.setText(b);
		assertEquals("5", e.leftCountView.getText().toString());
		edit.append("字字字字字字");
		host.click(R.id.btnSend);
		assertEquals(e.getString(R.string.weibo_length_limit), ShadowToast.getTextOfLatestToast());
		assertTrue(e.sendButton.isEnabled());
	}

	@Test
	public void reportNeedsAReason() {
		host.start(InternalReportActivity.class);
		host.run(300);
		tap(host.current().getWindow().getDecorView(), "提交");
		// No reason is checked, so submitting only shows the toast and sends no request.
		assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
		assertNull(last("proxy/report-issue"));
	}

	@Test
	public void galleryReadsImagesFromContentAndClampsTheIndex() {
		NewsItem n = new NewsItem();
		n.docId = "d";
		// Two images whose alt attributes carry image.php URLs. Index 7 lies past the last image,
		// so the indicator is expected at "2/2".
		n.content = "<img alt=\"http://image1.picserver.example/image.php?url=a&news_id=d\" src=\"x\"/>"
				+ "<img alt=\"http://image1.picserver.example/image.php?url=b&news_id=d\" src=\"y\"/>";
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SlideViewActivity.class);
		SlideViewActivity g = host.start(SlideViewActivity.class, i.putExtra("news", n).putExtra("index", 7));
		assertEquals("2/2", g.indexIndicator.getText().toString());
		// The gallery keeps image b's URL with image3 as the host in place of the alt's image1.
		assertEquals("http://image3.picserver.example/image.php?url=b&news_id=d", g.imageUrls.get(1));
	}

	@Test
	public void fitImageWidthsStylesEachImageOnce() {
		// Null stays null. An img without a style gets the max-width style and one with a style is
		// left alone, so a second pass changes nothing.
		assertNull(NewsActivity.fitImageWidths(null));
		String once = NewsActivity.fitImageWidths("<p><img src=\"a\"/><img style=\"w\" src=\"b\"/></p>");
		assertEquals("<p><img style=\"max-width:100%;height:auto;\" src=\"a\"/><img style=\"w\" src=\"b\"/></p>", once);
		assertEquals(once, NewsActivity.fitImageWidths(once));
	}
}
