/*
 * Shows one news article in a view switcher and lets the reader swipe through the list it came
 * from, like or dislike it, comment, share, favourite it, follow its channel or open related
 * channels. The intent picks the article by docid and by an index into AppState.tempList. loadNews
 * fills the item from that list, the local database or a ContentApi request, and showNews draws
 * it. Every server task shares one NewsRequestCallback, which hands finished tasks back to the
 * static handlers together with this activity. A successful like or dislike may bring a pending
 * question, shown once in a popup that closes after ten seconds.
 */
package com.wellatro.financing.ui.content;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.lists.ContentListActivity;
import com.wellatro.financing.ui.settings.InternalReportActivity;
import com.wellatro.financing.ui.weibo.WeiboCommentsListActivity;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;
import com.wellatro.financing.util.DislikeOptionDialog;
import com.wellatro.financing.util.ShareAppPicker;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.AppState;
import unnamed.BaseApi;
import unnamed.ChannelCache;
import unnamed.CircleLikeTask;
import unnamed.CircleUnlikeTask;
import unnamed.ContentApi;
import unnamed.CreateChannelApi;
import unnamed.DislikeNewsApi;
import unnamed.SwitcherSwipeListener;
import unnamed.KeyValuePair;
import unnamed.LikeNewsApi;
import unnamed.NewsBackCallback;
import unnamed.NewsContentViewFactory;
import unnamed.NewsDatabase;
import unnamed.NewsDeleteClickListener;
import unnamed.NewsDismissDialogTask;
import unnamed.NewsItem;
import unnamed.NewsPopupDismissListener;
import unnamed.NewsRequestCallback;
import unnamed.NewsYesClickListener;
import unnamed.Prefs;
import unnamed.QuestionFormatter;
import unnamed.QuestionInfo;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.ToastUtil;
import unnamed.UserActionEvent;
import unnamed.ViewNames;

/**
 * The article screen. It is opened from a news list (the list itself comes through
 * AppState.tempList, "index" points into it) or from a push notification (source type 10). A left
 * swipe shows the next article of the list, a right swipe the previous one, or leaves at the
 * first.
 */
public class NewsActivity extends HipuBaseActivity implements SwitcherSwipeListener, View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult whether the dislike option dialog or the share
	 * picker returned.
	 */
	private static final int REQUEST_DISLIKE_OPTION = 120;
	private static final int REQUEST_SHARE = 121;

	public WindowManager windowManager = null;
	public View swipeTipView = null;
	public PopupWindow questionPopup = null;
	public String questionId = null;
	public String questionAction = null;
	public String channelId = null;

	private String docId = null;
	/**
	 * Position of the article in AppState.tempList, or -1 when it was opened by docid alone, which
	 * stops swiping through the list.
	 */
	private int index = -1;
	private int sourceType = 0;
	private String keywords = null;
	private String wordId = null;
	private String sourceName = null;
	private NewsItem news = null;
	/**
	 * Index of the article the reader disliked, or -1 for none; finish hands it to the list.
	 */
	private int dislikedIndex = -1;

	private SwipableViewSwitcher switcher = null;
	private View loadingView = null;
	private TextView titleView = null;
	private TextView sourceView = null;
	private LinearLayout relatedView = null;
	private View originalButton = null;
	private View bookButton = null;
	private TextView likeButton = null;
	private TextView commentButton = null;
	/**
	 * The buttons' texts from the layout. They are kept because updateButtons overwrites them with
	 * counts and falls back to them when a count is zero.
	 */
	private CharSequence likeLabel = null;
	private CharSequence commentLabel = null;

	/**
	 * One listener for every task this screen dispatches.
	 */
	TaskListener callback = new NewsRequestCallback(this);

	/**
	 * Keeps the article's images within the page width; the sources stay as they are, since the
	 * offline download replaces them by their exact text afterwards. Runs off the UI thread too.
	 */
	public static String fitImageWidths(String html) {
		if (html == null) {
			return null;
		}
		// Leaves room for a few added style attributes, so the builder seldom has to grow.
		StringBuilder sb = new StringBuilder(html.length() + 64);
		int pos = 0;
		int start;
		// Copies text up to and including each "<img", then adds the style; for example "<p><img
		// src=a></p>" becomes "<p><img style=\"max-width:100%;height:auto;\" src=a></p>".
		while ((start = html.indexOf("<img", pos)) >= 0) {
			int end = html.indexOf('>', start);
			// An unclosed tag ends the scan, and the rest of the text is copied unchanged below.
			if (end < 0) {
				break;
			}
			sb.append(html, pos, start + 4);
			// A tag that already has a style is left alone, so a second pass changes nothing.
			if (html.substring(start, end).indexOf("style=") < 0) {
				sb.append(" style=\"max-width:100%;height:auto;\"");
			}
			// Resumes right after "<img", so the rest of the tag is copied with the next chunk.
			pos = start + 4;
		}
		sb.append(html, pos, html.length());
		return sb.toString();
	}

	/**
	 * Every tracked task is untracked here. A finished ContentApi hides the spinner whatever its
	 * outcome. A channel subscription hides the follow button and shows a confirmation only when
	 * both the request and the server status succeeded.
	 */
	public static void onRequestDone(NewsActivity activity, Task task) {
		activity.untrackCallback(task);
		if (task instanceof ContentApi) {
			activity.loadingView.setVisibility(View.GONE);
		} else if (task instanceof CreateChannelApi && task.getResult().isSuccess()
				&& ((BaseApi) task).getStatus().isSuccess()) {
			activity.bookButton.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, R.string.add_channel_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On failure, or when no documents come back, only a network error toast appears and the
	 * current article stays as it was.
	 */
	public static void onDocumentsLoaded(NewsActivity activity, ContentApi task) {
		LinkedList documents = task.getDocuments();
		if (!task.getResult().isSuccess() || !task.getStatus().isSuccess() || documents == null) {
			Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		for (Iterator it = documents.iterator(); it.hasNext(); ) {
			NewsItem doc = (NewsItem) it.next();
			// A result for an article already swiped away is not shown.
			if (activity.news != null && doc.docId != null && doc.docId.equals(activity.news.docId)) {
				activity.mergeDocument(doc);
				activity.showNews();
			}
		}
	}

	/**
	 * The server's count replaces the local one only if the reader is still on the liked article.
	 * The question popup is tried after any successful like.
	 */
	public static void onLikeResult(NewsActivity activity, Task task) {
		LikeNewsApi api = (LikeNewsApi) task;
		if (task.getResult().isSuccess() && api.getStatus().isSuccess()) {
			if (activity.news != null && api.getDocId().equals(activity.news.docId)) {
				activity.news.likeCount = api.getLikeCount();
				activity.updateButtons();
			}
			activity.showQuestionPopup();
		}
	}

	public static void onDislikeResult(NewsActivity activity, Task task) {
		if (task.getResult().isSuccess() && ((BaseApi) task).getStatus().isSuccess()) {
			activity.showQuestionPopup();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		if (nightMode) {
			setContentView(R.layout.news_content_layout_night);
		} else {
			setContentView(R.layout.news_content_layout);
		}
		// Kept for adding and removing the swipe tip overlay.
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		switcher = (SwipableViewSwitcher) findViewById(R.id.switcher);
		switcher.setFactory(new NewsContentViewFactory(this));
		switcher.setOnSwipingListener(this);
		// The switcher only watches for swipes while clickable.
		switcher.setClickable(true);
		loadingView = findViewById(R.id.loadingAnimation);
		titleView = (TextView) findViewById(R.id.txtTitle);
		sourceView = (TextView) findViewById(R.id.txtSource);
		relatedView = (LinearLayout) findViewById(R.id.relatedChannels);
		originalButton = findViewById(R.id.btnOriginal);
		bookButton = findViewById(R.id.btnBook);
		likeButton = (TextView) findViewById(R.id.btnLike);
		commentButton = (TextView) findViewById(R.id.btnComment);
		likeLabel = likeButton.getText();
		commentLabel = commentButton.getText();

		// readIntent must run first, because loadNews reads the docid and index it sets.
		readIntent();
		loadNews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A push notification tapped while this screen is on top (singleTop) brings its article
		// here.
		setIntent(intent);
		// Same steps as onCreate; the setIntent call above is what makes getIntent return the new
		// intent.
		readIntent();
		loadNews();
	}

	private void readIntent() {
		Intent intent = getIntent();
		docId = intent.getStringExtra("docid");
		index = intent.getIntExtra("index", -1);
		sourceType = intent.getIntExtra("source_type", 0);
		channelId = intent.getStringExtra("channelid");
		keywords = intent.getStringExtra("keywords");
		wordId = intent.getStringExtra("wordId");
		sourceName = intent.getStringExtra("sourcename");
		// Source type 10 marks an article opened from a push notification.
		if (sourceType == 10) {
			// The push notification stays until the article it announced is opened.
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification id comes from the intent, or 0 if it is absent.
			manager.cancel(intent.getIntExtra("notifyId", 0));
			new UserActionEvent().readPushContent(this, docId, "news", ViewNames.getViewName(sourceType));
		}
	}

	/**
	 * Shows the article at index (or docId): its content comes from the list item, else the local
	 * database, else the server.
	 */
	private void loadNews() {
		LinkedList list = AppState.getInstance().tempList;
		news = null;
		// For example, index 2 of a five-item list whose docid matches gives that list item. An
		// index out of range, or a different docid, falls through to the database.
		if (index >= 0 && list != null && index < list.size()) {
			news = (NewsItem) list.get(index);
		}
		if (news == null || docId == null || !docId.equals(news.docId)) {
			// Without a matching list item the article is no longer tied to the list, so a left
			// swipe does nothing and a right swipe leaves.
			index = -1;
			news = NewsDatabase.getDocumentMeta(docId);
			if (news == null) {
				// For an unknown article this is a bare item with only its docid, to be filled in
				// by the server's answer.
				news = new NewsItem();
				news.docId = docId;
			}
		}
		// List and meta items may lack the body; the stored full document then supplies it and its
		// bottom channels.
		if (TextUtils.isEmpty(news.content)) {
			NewsItem doc = NewsDatabase.getDocument(docId);
			if (doc != null && !TextUtils.isEmpty(doc.content)) {
				news.content = doc.content;
				news.bottomChannels = doc.bottomChannels;
			}
		}
		// The article is drawn at once even when incomplete, so the title and buttons appear while
		// the request runs.
		showNews();
		// Content and title are fetched for this docid only when either is still empty; the answer
		// arrives in onDocumentsLoaded.
		if (TextUtils.isEmpty(news.content) || TextUtils.isEmpty(news.title)) {
			ContentApi api = new ContentApi(callback);
			api.requestDocuments(new String[]{docId}, false, true, false, true, true);
			trackCallback(api);
			api.dispatch();
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void mergeDocument(NewsItem doc) {
		if (TextUtils.isEmpty(news.title)) {
			// Opened without a list item: the fetched document is the whole article.
			news = doc;
			// Saved as meta, so a later opening finds the title locally.
			NewsDatabase.saveDocMeta(doc);
			return;
		}
		// Otherwise the list item keeps its own fields. The body, channels and related documents
		// come from the server, while image urls and the link are filled in only when missing.
		news.content = doc.content;
		news.bottomChannels = doc.bottomChannels;
		news.relatedDocs = doc.relatedDocs;
		if (news.imageUrls == null || news.imageUrls.isEmpty()) {
			news.imageUrls = doc.imageUrls;
		}
		if (TextUtils.isEmpty(news.url)) {
			news.url = doc.url;
		}
	}

	private void showNews() {
		((NewsContentView) switcher.getCurrentView()).showNews(news);
		titleView.setText(news.title);
		sourceView.setText(news.source);
		originalButton.setVisibility(TextUtils.isEmpty(news.url) ? View.GONE : View.VISIBLE);
		ChannelCache cache = AppState.getInstance().getChannelCache();
		// A channel already in the cache, or no channel at all, hides the follow button.
		boolean booked = cache != null && cache.hasChannel(news.channelId);
		bookButton.setVisibility(TextUtils.isEmpty(news.channelId) || booked ? View.INVISIBLE : View.VISIBLE);

		// Cleared first, because showNews runs again after each fetch and each swipe.
		relatedView.removeAllViews();
		// The full document's bottom channels take precedence over the list item's related
		// channels.
		String channels = news.bottomChannels != null ? news.bottomChannels : news.relatedChannels;
		KeyValuePair[] pairs = channels == null ? null : NewsItem.parseChannels(channels);
		if (pairs != null) {
			for (int i = 0; i < pairs.length; i++) {
				TextView channelView = new TextView(this);
				channelView.setText(pairs[i].value);
				channelView.setTextColor(sourceView.getTextColors());
				// setTextSize takes scaled pixels here, while the padding is in raw pixels.
				channelView.setTextSize(13);
				channelView.setPadding(8, 0, 8, 0);
				channelView.setGravity(Gravity.CENTER_VERTICAL);
				channelView.setSingleLine(true);
				// The tag carries the channel's key and name to onClick.
				channelView.setTag(pairs[i]);
				channelView.setOnClickListener(this);
				relatedView.addView(channelView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		updateButtons();
	}

	private void updateButtons() {
		// For example, 12 likes shows "12"; a count of zero or less shows the saved label.
		likeButton.setText(news.likeCount > 0 ? String.valueOf(news.likeCount) : likeLabel);
		int likeIcon = nightMode ? R.drawable.like_small_nt : R.drawable.like_small;
		// A liked article gets the highlighted icon in both day and night mode.
		if (news.liked) {
			likeIcon = R.drawable.like_small_on;
		}
		likeButton.setCompoundDrawablesWithIntrinsicBounds(likeIcon, 0, 0, 0);
		// For example, 5 comments shows the label, a space and 5.
		commentButton.setText(news.commentCount > 0 ? commentLabel + " " + news.commentCount : commentLabel);
	}

	/**
	 * Moves through the list the article was opened from: step 1 is the next article, -1 the
	 * previous one. A right swipe before the first article, or with no list, leaves the screen.
	 */
	private void moveTo(int step) {
		LinkedList list = AppState.getInstance().tempList;
		int next = index + step;
		// For example, index 4 of five items with step 1 gives 5, past the end, so nothing
		// happens. Index 0 with step -1 gives -1, and the screen closes.
		if (index < 0 || list == null || next < 0 || next >= list.size()) {
			if (step < 0) {
				finish();
			}
			return;
		}
		index = next;
		// The docid must follow the index, because loadNews checks that the two match.
		docId = ((NewsItem) list.get(next)).docId;
		switcher.setInAnimation(this, step > 0 ? R.anim.slide_in_right : R.anim.slide_in_left);
		switcher.setOutAnimation(this, step > 0 ? R.anim.slide_out_left : R.anim.slide_out_right);
		// The switcher's other page becomes current, so loadNews draws into it.
		switcher.showNext();
		loadNews();
		new UserActionEvent().swipeNews(this, docId, channelId, keywords, ViewNames.getViewName(sourceType), null);
	}

	/**
	 * Right swipe on the switcher (see SwipableViewSwitcher).
	 */
	@Override
	public void onSwipedRight() {
		moveTo(-1);
	}

	/**
	 * Left swipe on the switcher.
	 */
	@Override
	public void onSwipedLeft() {
		moveTo(1);
	}

	@Override
	public void finish() {
		// The list scrolls to the last article read, and animates a disliked row out.
		if (index >= 0) {
			// Set only when the article came from the list, so an article opened by push sets
			// nothing.
			AppState.getInstance().pendingPosition = index;
		}
		if (dislikedIndex >= 0) {
			AppState.getInstance().lastId = dislikedIndex;
		}
		super.finish();
		// Replaces the system transition with a slide-out to the right.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Runs the task that the question popup's timer posts, at once, before the window goes
		// away.
		new NewsDismissDialogTask(this).run();
		if (swipeTipView != null) {
			try {
				// Errors from removing the overlay are ignored, and the reference is dropped
				// either way.
				windowManager.removeView(swipeTipView);
			} catch (Exception e) {
			}
			swipeTipView = null;
		}
		super.onDestroy();
	}

	/**
	 * The first time the back button is used, a tip shows that a right swipe goes back; the swipe
	 * on the tip then leaves (NewsBackCallback).
	 */
	public void onBack(View v) {
		// The flag is set before the tip is added, so the tip shows at most once even if adding it
		// fails.
		if (Prefs.getBoolean("tip_swipe_news", false)) {
			finish();
			return;
		}
		Prefs.putBoolean("tip_swipe_news", true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Not focusable, so key input such as back still reaches the activity.
		lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.windowAnimations = 0;
		swipeTipView = LayoutInflater.from(this).inflate(R.layout.tip_swipe_news, null);
		((SwipableVerticalLinearLayout) swipeTipView).setOnSwipingListener(new NewsBackCallback(this));
		swipeTipView.setOnClickListener(this);
		try {
			windowManager.addView(swipeTipView, lp);
		} catch (WindowManager.BadTokenException e) {
			finish();
		}
	}

	public void onLike(View v) {
		// When the app is not in the foreground, a network error is shown and nothing changes.
		if (!HipuApplication.getInstance().isForeground()) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Like toggles, as in the list; the server answers with the new count.
		news.liked = !news.liked;
		if (news.liked) {
			// The article's count and the app-wide count change before the server answers, so the
			// button updates at once; onLikeResult later replaces the article's count.
			news.likeCount++;
			AppState.getInstance().likeCount++;
			NewsDatabase.saveRecommendDoc(news);
			ToastUtil.show(this, R.string.feedback_like_tip);
		} else {
			news.likeCount--;
			AppState.getInstance().likeCount--;
			NewsDatabase.deleteRecommendDoc(news.docId);
		}
		updateButtons();
		LikeNewsApi api = new LikeNewsApi(callback);
		api.likeNews(news.docId, channelId, sourceType, true, null);
		trackCallback(api);
		api.dispatch();
		new UserActionEvent().likeNews(this, news.docId, channelId, ViewNames.getViewName(sourceType));
	}

	public void onDislike(View v) {
		// The chosen option comes back in onActivityResult under REQUEST_DISLIKE_OPTION.
		startActivityForResult(newIntent(DislikeOptionDialog.class), REQUEST_DISLIKE_OPTION);
	}

	public void onComment(View v) {
		Intent intent = newIntent(WeiboCommentsListActivity.class);
		intent.putExtra("docid", news.docId);
		intent.putExtra("comment_count", news.commentCount);
		// The share text is the share title, the article title, a space and the article's link.
		intent.putExtra("shareData", getString(R.string.share_title) + news.title + " " + news.url);
		startActivity(intent);
		new UserActionEvent().readComment(this, news.docId, channelId, keywords);
	}

	public void onShare(View v) {
		Intent intent = newIntent(ShareAppPicker.class);
		intent.putExtra("content_type", "text/plain");
		intent.putExtra("favoritedDoc", news.favorite);
		// The picker is told whether the article is already a favourite, and returns its choice in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_SHARE);
	}

	public void onSource(View v) {
		// An article without a source has no source list to open.
		if (TextUtils.isEmpty(news.source)) {
			return;
		}
		Intent intent = newIntent(ContentListActivity.class);
		// Source type 7 opens the list of articles from this source.
		intent.putExtra("source_type", 7);
		intent.putExtra("sourcename", news.source);
		startActivity(intent);
		new UserActionEvent().clickSource(this, news.source, news.docId, channelId, ViewNames.getViewName(sourceType));
	}

	public void onOriginal(View v) {
		Intent intent = newIntent(HipuWebViewActivity.class);
		intent.putExtra("url", news.url);
		startActivity(intent);
	}

	public void onBook(View v) {
		CreateChannelApi api = new CreateChannelApi(callback);
		// Follows the article's channel; onRequestDone hides the button when the server accepts.
		api.setChannelIds(new String[]{news.channelId});
		trackCallback(api);
		api.dispatch();
		Analytics.logEvent(this, "bookChannel");
	}

	/**
	 * A tap on the swipe tip leaves like the swipe does; a related channel of the article opens
	 * its list.
	 */
	@Override
	public void onClick(View v) {
		// Taps on the tip arrive here too, because onBack registers this activity as its click
		// listener.
		if (v == swipeTipView) {
			new NewsBackCallback(this).onSwipeRight();
			return;
		}
		// Any other view reaching this method is a related channel built by showNews.
		KeyValuePair channel = (KeyValuePair) v.getTag();
		Intent intent = newIntent(ContentListActivity.class);
		intent.putExtra("source_type", 0);
		intent.putExtra("channelid", channel.key);
		intent.putExtra("channelname", channel.value);
		startActivity(intent);
		// The channel's position among the related channels is logged as text.
		new UserActionEvent().clickRelateChannel(this, channel.key, channelId,
				String.valueOf(relatedView.indexOfChild(v)), ViewNames.getViewName(sourceType), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog or picker, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_DISLIKE_OPTION) {
			DislikeNewsApi api = new DislikeNewsApi(callback);
			// The option defaults to -1 when the dialog sent none.
			api.dislikeNews(news.docId, channelId, sourceType, data.getIntExtra("option", -1), true, null);
			trackCallback(api);
			api.dispatch();
			// Remembered for finish; it is -1 when the article was not opened from the list.
			dislikedIndex = index;
			ToastUtil.show(this, R.string.feedback_dislike_tip);
			new UserActionEvent().dislikeNews(this, news.docId, channelId, ViewNames.getViewName(sourceType));
		} else if (requestCode == REQUEST_SHARE) {
			// The picker names either one of the app's own actions, or an activity class of
			// another app together with its package.
			String activity = data.getStringExtra("activity");
			if ("hipu_favorite".equals(activity)) {
				toggleFavorite();
			} else if ("hipu_report".equals(activity)) {
				Intent intent = newIntent(InternalReportActivity.class);
				intent.putExtra("docid", news.docId);
				intent.putExtra("channelid", channelId);
				intent.putExtra("word", keywords);
				intent.putExtra("sourcename", sourceName);
				intent.putExtra("source_type", sourceType);
				startActivity(intent);
			} else if (activity != null) {
				String packageName = data.getStringExtra("package");
				String subject = getString(R.string.share_title) + news.title;
				// A bare intent whose target is set by class name below.
				Intent intent = newIntent(null);
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TITLE, subject);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// The lines are separated by CRLF: share title, article title, link.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title) + "\r\n" + news.title + "\r\n" + news.url);
				intent.setClassName(packageName, activity);
				startActivity(intent);
				new UserActionEvent().share(this, news.docId, channelId, keywords, packageName);
			}
		}
	}

	private void toggleFavorite() {
		BaseApi api;
		// The task matches the state before the toggle: a favourite is removed, otherwise one is
		// added.
		if (news.favorite) {
			CircleUnlikeTask task = new CircleUnlikeTask(callback);
			task.setDocId(news.docId);
			api = task;
		} else {
			CircleLikeTask task = new CircleLikeTask(callback);
			task.setDocId(news.docId);
			api = task;
		}
		news.favorite = !news.favorite;
		trackCallback(api);
		api.dispatch();
		// The success toast appears at once, without waiting for the server.
		Toast.makeText(this, R.string.operation_succ, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An intent for another screen of the app, with a fresh page id registered as its "uuid".
	 */
	private Intent newIntent(Class target) {
		// A null target gives an empty intent, used for sharing to another app; a page id is still
		// registered for it.
		Intent intent = target == null ? new Intent() : new Intent(this, target);
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(uuid);
		intent.putExtra("uuid", uuid);
		return intent;
	}

	/**
	 * Shows the question a like or dislike answer brought (AppState.channel) once, like the list
	 * does; it closes by itself after 10 s.
	 */
	private void showQuestionPopup() {
		// Any popup already showing is closed first, so at most one is open at a time.
		if (questionPopup != null) {
			questionPopup.dismiss();
			questionPopup = null;
		}
		QuestionInfo question = AppState.getInstance().pendingQuestion;
		if (question == null || isFinishing()) {
			return;
		}
		// Cleared before showing, so each question appears only once.
		AppState.getInstance().pendingQuestion = null;
		DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
		// Converts 103 dp to pixels; at density 2 this is 206 px, and the popup then sits 150 px
		// from the top.
		int height = (int) (103F * metrics.density);
		View questionView = LayoutInflater.from(this).inflate(R.layout.channel_question_layout, null);
		Rect frame = new Rect();
		switcher.getWindowVisibleDisplayFrame(frame);
		// As wide as the window's visible frame.
		questionPopup = new PopupWindow(questionView, frame.width(), height);
		questionPopup.setAnimationStyle(R.style.PopupAnimation);
		questionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg));
		// Not focusable and not taking outside touches, so the article can still be scrolled and
		// swiped while the popup shows.
		questionPopup.setFocusable(false);
		questionPopup.setTouchable(true);
		questionPopup.setOutsideTouchable(false);

		((TextView) questionView.findViewById(R.id.txtQuestion)).setText(QuestionFormatter.format(question));
		((ImageButton) questionView.findViewById(R.id.btnClose)).setOnClickListener(new NewsDeleteClickListener(this));
		((Button) questionView.findViewById(R.id.btnOk)).setOnClickListener(new NewsYesClickListener(this));
		// The question's token and a starting action of "ignore" are stored on the activity, where
		// the listeners built with it can reach them.
		questionId = question.token;
		questionAction = "ignore";
		questionPopup.setOnDismissListener(new NewsPopupDismissListener(this));
		questionPopup.showAtLocation(switcher, Gravity.TOP, 0, (int) (metrics.density * 75F));
		// Closes the popup after 10000 ms; it is posted on the switcher so it runs on the UI
		// thread.
		switcher.postDelayed(new NewsDismissDialogTask(this), 10000L);
		new UserActionEvent().logAction(this, "showQuestion", ViewNames.getViewName(sourceType));
	}
}
