/*
 * Shows a pull-to-refresh list of news items for one channel. setParams picks a loader from the
 * channel type and bundle, and the first call also binds the adapter and listeners. The loader
 * reports back through onFetchComplete, which ends the refresh, updates the status callback's
 * loading, empty and text hints, and starts background document requests; results that reach
 * onQueryResult are merged into the first listed items before the next batch is asked for.
 * Listener and runnable objects built in the constructors receive this view and reach its private
 * state through the static accessors. Dispatched tasks are held by weak reference so
 * cancelCallbacks can detach their listeners, and a question popup driven by shared app state can
 * be shown above the list.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.AppState;
import unnamed.ChannelClickListener;
import unnamed.QuestionYesClickListener;
import unnamed.ContentApi;
import unnamed.QuestionDeleteClickListener;
import unnamed.DismissPopupRunnable;
import unnamed.FeedbackButtonListener;
import unnamed.FeedbackToggleListener;
import unnamed.FetchCompleteListener;
import unnamed.HeightAnimationListener;
import unnamed.LikeNewsApi;
import unnamed.Logger;
import unnamed.StringBundle;
import unnamed.NewsDatabase;
import unnamed.NewsDatabaseHelper;
import unnamed.NewsFetcherFactory;
import unnamed.NewsItem;
import unnamed.NewsItemClickListener;
import unnamed.NewsItemLongClickListener;
import unnamed.NewsListActionCallback;
import unnamed.NewsListAdapter;
import unnamed.NewsListFooterRunnable;
import unnamed.NewsListLoadMoreRunnable;
import unnamed.NewsListLoadRunnable;
import unnamed.NewsListLoaderBase;
import unnamed.NewsListRefreshListener;
import unnamed.NewsListRefreshRunnable;
import unnamed.NewsListRequestCallback;
import unnamed.NewsListScrollListener;
import unnamed.QuestionPopupDismissListener;
import unnamed.Prefs;
import unnamed.QuestionFormatter;
import unnamed.QuestionInfo;
import unnamed.ScrollToSelectionRunnable;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.UserActionEvent;

/**
 * Implements FetchCompleteListener so the data source started with this view in setParams can
 * report each finished load.
 */
public class NewsListView extends PullToRefreshListView implements FetchCompleteListener {

    private static final String TAG = NewsListView.class.getName();
    /**
     * Read from the news_list_summary_mode preference, true when unset, in initViews and again in
     * refreshAdapter.
     */
    private boolean summaryMode;
    /**
     * -1 until setSelectedPosition records a clicked row.
     */
    private int lastClickedPosition;
    public boolean nightMode;
    private NewsListAdapter adapter;
    private NewsListActionCallback statusListener;
    private String keywords;
    private String wordId;
    private String sourceName;
    private Bundle params;
    /**
     * -1 until setParams; a value of 0 also makes a type-0 completion call onPageLoaded on the
     * source.
     */
    private int channelType;
    private NewsListLoaderBase dataSource;
    /**
     * Guards initViews so the adapter and listeners are bound once; the setInitialized accessor
     * can also write it, and while it is true showNoNewsHint skips the no-new-news text.
     */
    private boolean initialized;

    /**
     * hideExpandedView hides this row, resets the toggle button stored in its btnToggle tag and
     * clears the field.
     */
    public View expandedView;
    public long lastClickTime;
    private String channelId;
    /**
     * Weak references to dispatched tasks, so a finished task can be collected while still listed;
     * cancelCallbacks clears the listener of each one still alive.
     */
    private LinkedList callbackRefs;
    PopupWindow tipPopup;
    public PopupWindow questionPopup;
    public String questionId;
    View questionView;
    /**
     * Both stay at these defaults until initViews reads the display metrics; buildAlsoLikeText
     * measures text against them.
     */
    public float density;
    public int screenWidth;
    /**
     * Reset to ignore each time a question popup is shown.
     */
    public String questionAction;

    /**
     * Each constructor sets the same defaults and builds the listeners; the adapter and data
     * source are created later by setParams.
     */
    public NewsListView(Context context) {
        super(context);
        summaryMode = false;
        lastClickedPosition = -1;
        nightMode = false;
        statusListener = null;
        keywords = null;
        wordId = null;
        sourceName = null;
        params = null;
        channelType = -1;
        dataSource = null;
        initialized = false;
        expandedView = null;
        lastClickTime = 0L;
        callbackRefs = new LinkedList();
        tipPopup = null;
        questionPopup = null;
        questionId = null;
        questionView = null;
        density = 1.0F;
        screenWidth = 480;
        questionAction = "ignore";
        placeholderView = null;
        windowManager = null;
        itemLongClickListener = new NewsItemLongClickListener(this);
        itemClickListener = new NewsItemClickListener(this);
        channelClickListener = new ChannelClickListener(this);
        toggleClickListener = new FeedbackToggleListener(this);
        feedbackClickListener = new FeedbackButtonListener(this);
        requestListener = new NewsListRequestCallback(this);
        feedbackPosition = -1;
        questionDismissListener = new QuestionPopupDismissListener(this);
    }

    /**
     * Same defaults as the one-argument constructor; this is the form used when the view is
     * inflated from XML.
     */
    public NewsListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.summaryMode = false;
        this.lastClickedPosition = -1;
        this.nightMode = false;
        this.statusListener = null;
        this.keywords = null;
        this.wordId = null;
        this.sourceName = null;
        this.params = null;
        this.channelType = -1;
        this.dataSource = null;
        this.initialized = false;
        this.expandedView = null;
        this.lastClickTime = 0L;
        this.callbackRefs = new LinkedList();
        this.tipPopup = null;
        this.questionPopup = null;
        this.questionId = null;
        this.questionView = null;
        this.density = 1.0F;
        this.screenWidth = 480;
        this.questionAction = "ignore";
        this.placeholderView = null;
        this.windowManager = null;
        this.itemLongClickListener = new NewsItemLongClickListener(this);
        this.itemClickListener = new NewsItemClickListener(this);
        this.channelClickListener = new ChannelClickListener(this);
        this.toggleClickListener = new FeedbackToggleListener(this);
        this.feedbackClickListener = new FeedbackButtonListener(this);
        this.requestListener = new NewsListRequestCallback(this);
        this.feedbackPosition = -1;
        this.questionDismissListener = new QuestionPopupDismissListener(this);
    }

    public NewsListView(Context context, Mode mode) {
        super(context, mode);
        this.summaryMode = false;
        this.lastClickedPosition = -1;
        this.nightMode = false;
        this.statusListener = null;
        this.keywords = null;
        this.wordId = null;
        this.sourceName = null;
        this.params = null;
        this.channelType = -1;
        this.dataSource = null;
        this.initialized = false;
        this.expandedView = null;
        this.lastClickTime = 0L;
        this.callbackRefs = new LinkedList();
        this.tipPopup = null;
        this.questionPopup = null;
        this.questionId = null;
        this.questionView = null;
        this.density = 1.0F;
        this.screenWidth = 480;
        this.questionAction = "ignore";
        this.placeholderView = null;
        this.windowManager = null;
        this.itemLongClickListener = new NewsItemLongClickListener(this);
        this.itemClickListener = new NewsItemClickListener(this);
        this.channelClickListener = new ChannelClickListener(this);
        this.toggleClickListener = new FeedbackToggleListener(this);
        this.feedbackClickListener = new FeedbackButtonListener(this);
        this.requestListener = new NewsListRequestCallback(this);
        this.feedbackPosition = -1;
        this.questionDismissListener = new QuestionPopupDismissListener(this);
    }

    public NewsListView(Context context, Mode mode, AnimationStyle animationStyle) {
        super(context, mode, animationStyle);
        this.summaryMode = false;
        this.lastClickedPosition = -1;
        this.nightMode = false;
        this.statusListener = null;
        this.keywords = null;
        this.wordId = null;
        this.sourceName = null;
        this.params = null;
        this.channelType = -1;
        this.dataSource = null;
        this.initialized = false;
        this.expandedView = null;
        this.lastClickTime = 0L;
        this.callbackRefs = new LinkedList();
        this.tipPopup = null;
        this.questionPopup = null;
        this.questionId = null;
        this.questionView = null;
        this.density = 1.0F;
        this.screenWidth = 480;
        this.questionAction = "ignore";
        this.placeholderView = null;
        this.windowManager = null;
        this.itemLongClickListener = new NewsItemLongClickListener(this);
        this.itemClickListener = new NewsItemClickListener(this);
        this.channelClickListener = new ChannelClickListener(this);
        this.toggleClickListener = new FeedbackToggleListener(this);
        this.feedbackClickListener = new FeedbackButtonListener(this);
        this.requestListener = new NewsListRequestCallback(this);
        this.feedbackPosition = -1;
        this.questionDismissListener = new QuestionPopupDismissListener(this);
    }

    public static String getLogTag() {
        return TAG;
    }

    // Accessors used by the listener and runnable classes that work on this view.

    public static NewsListLoaderBase getDataSource(NewsListView view) {
        return view.dataSource;
    }

    public static String buildAlsoLikeText(NewsListView view, String channels) {
        return view.buildAlsoLikeText(channels);
    }

    public static void removeAdapterItem(NewsListView view, int position) {
        view.removeAdapterItem(position);
    }

    public static void animateOutView(NewsListView view, View child, int position) {
        view.animateOutView(child, position);
    }

    public static void onViewExpandChanged(NewsListView view, View child, boolean expanded) {
        view.onViewExpandChanged(child, expanded);
    }

    public static void updateToggleButton(NewsListView view, ImageButton button, boolean collapsed) {
        view.updateToggleButton(button, collapsed);
    }

    public static void updateUnlikeIcon(NewsListView view, TextView textView) {
        view.updateUnlikeIcon(textView);
    }

    public static void updateListLikeIcon(NewsListView view, TextView textView, boolean liked) {
        view.updateListLikeIcon(textView, liked);
    }

    public static void onQueryResult(NewsListView view, ContentApi api) {
        view.onQueryResult(api);
    }

    public static void toggleLikeState(NewsListView view, LikeNewsApi api) {
        view.toggleLikeState(api);
    }

    /**
     * Returns the value it stored, so a caller can assign and test in one expression.
     */
    public static boolean setInitialized(NewsListView view, boolean initialized) {
        view.initialized = initialized;
        return initialized;
    }

    public static void hideExpandedView(NewsListView view) {
        view.hideExpandedView();
    }

    public static void updateLikeIcon(NewsListView view, TextView textView, boolean liked) {
        view.updateLikeIcon(textView, liked);
    }

    public static boolean isKeywordSaved(NewsListView view, String item) {
        return view.isKeywordSaved(item);
    }

    public static int getChannelType(NewsListView view) {
        return view.channelType;
    }

    public static String getChannelId(NewsListView view) {
        return view.channelId;
    }

    public static String getKeywords(NewsListView view) {
        return view.keywords;
    }

    public static String getWordId(NewsListView view) {
        return view.wordId;
    }

    public static String getSourceName(NewsListView view) {
        return view.sourceName;
    }

    public static Bundle getParams(NewsListView view) {
        return view.params;
    }

    public static boolean isSummaryMode(NewsListView view) {
        return view.summaryMode;
    }

    public static int getLastClickedPosition(NewsListView view) {
        return view.lastClickedPosition;
    }

    public static NewsListActionCallback getStatusListener(NewsListView view) {
        return view.statusListener;
    }

    public static void showQuestionPopup(NewsListView view) {
        view.showQuestionPopup();
    }

    public static void showPendingQuestion(NewsListView view) {
        view.showPendingQuestion();
    }

    public static int getFeedbackPosition(NewsListView view) {
        return view.feedbackPosition;
    }

    // Fits as many "@name " tags as the row width allows, followed by the "also like" text.
    private String buildAlsoLikeText(String channels) {
        // Stays null when channels is null or parses to no users.
        String result = null;
        if (channels != null) {
            String suffix = getContext().getString(R.string.also_like);
            StringBundle[] items = NewsItem.parseWeiboUsers(channels);
            if (items.length >= 1) {
                StringBuilder builder = new StringBuilder();
                // The text size follows the system font scale; if that setting can't be read, the
                // scale stays 1.0.
                float fontScale = 1.0F;
                try {
                    fontScale = Settings.System.getFloat(getContext().getContentResolver(), "font_scale");
                } catch (Exception e) {
                }
                Paint paint = new Paint();
                paint.setTextSize(fontScale * 12.5F * density);
                Rect rect = new Rect();
                paint.getTextBounds(suffix, 0, suffix.length(), rect);
                // Room for the names is the screen width less 70 dp and less the suffix width.
                // Example: a 1080-pixel screen at density 3 with a 120-pixel suffix leaves 1080 -
                // 210 - 120 = 750 pixels.
                float maxWidth = this.screenWidth - 70.0F * density - rect.width();
                // Starts as the bare first name with no @ or trailing space, so if even one tag is
                // too wide the result is that name plus the suffix.
                String text = items[0].second;
                int index = 0;
                while (index < items.length) {
                    builder.append("@");
                    builder.append(items[index].second);
                    builder.append(" ");
                    String candidate = builder.toString();
                    paint.getTextBounds(candidate, 0, candidate.length(), rect);
                    // The builder keeps growing, so each candidate holds every tag so far; the
                    // first candidate that reaches maxWidth ends the loop and the last fitting one
                    // is kept.
                    if (rect.width() >= maxWidth) {
                        break;
                    }
                    index++;
                    text = candidate;
                }
                return text + suffix;
            }
        }
        return result;
    }

    /**
     * Refreshing ends and the loading view hides on every completion, whatever the type.
     */
    @Override
    public void onFetchComplete(int type, boolean cache, int status) {
        this.onRefreshComplete();
        if(this.statusListener != null) {
            this.statusListener.showLoading(false);
        }

        if(type == 0 && !cache && status > 0) {
            // status is passed as a string resource id, so any positive status must name a string.
            Toast.makeText(this.getContext(), status, Toast.LENGTH_SHORT).show();
        }

        if(type == 0 && this.channelType == 0) {
            this.dataSource.onPageLoaded();
        }

        // Type 0 shows the new-item count and prefetches the top ten rows; any other type
        // prefetches from the second item on, as prefetchNewsDetails starts after its anchor
        // index.
        if(type == 0) {
            this.showNoNewsHint();
            this.prefetchTopItems();
        } else {
            this.prefetchNewsDetails(null);
        }

        // For cached data the list is hidden while the adapter is notified and shown again
        // afterwards; a pending question then gets the footer runnable after 100 ms.
        if(cache && this.adapter != null) {
            this.getRefreshableView().setVisibility(View.GONE);
            this.adapter.notifyDataSetChanged();
            this.getRefreshableView().setVisibility(View.VISIBLE);
            if(AppState.getInstance().pendingQuestion != null) {
                this.postDelayed(new NewsListFooterRunnable(this), 100L);
            }
        }

        if(cache) {
            LinkedList list = this.dataSource.getItems();
            if(this.statusListener != null) {
                this.statusListener.showLoading(false);
                // For cached results, an absent or empty list shows the empty tip, and any item
                // hides it.
                if(list != null && list.size() >= 1) {
                    this.statusListener.showEmptyTip(false);
                } else {
                    this.statusListener.showEmptyTip(true);
                }
            }
        }

    }

    /**
     * Shows has_new_news with the source's dedup count when it is at least 1; with a lower count
     * it shows no_new_news only while initialized is false.
     */
    private void showNoNewsHint() {
        if(this.statusListener != null) {
            if(this.dataSource.getDedupCount() < 1) {
                if(!this.initialized) {
                    this.statusListener.showText(this.getContext().getString(R.string.no_new_news));
                }
            } else {
                this.statusListener.showText(this.getContext().getString(R.string.has_new_news, new Object[]{Integer.valueOf(this.dataSource.getDedupCount())}));
            }
        }

    }

    /**
     * When the source reports at least one deduplicated item, requests as one offline-download
     * batch the documents of the first ten listed items whose stored content is empty.
     */
    private void prefetchTopItems() {
        if(this.dataSource.getDedupCount() >= 1) {
            // Eleven slots, but at most ten are filled; unused slots stay null and go to
            // requestDocuments with the rest.
            String[] array = new String[11];
            SQLiteDatabase db = (new NewsDatabaseHelper(this.getContext())).getReadableDatabase();
            LinkedList list = this.dataSource.getItems();
            int count = 0;

            int index;
            for(index = 0; index < 10 && index < list.size(); ++index) {
                NewsItem item = (NewsItem)list.get(index);
                if(item != null && TextUtils.isEmpty(NewsDatabase.getDocument(item.docId).content)) {
                    array[count] = item.docId;
                    ++count;
                }
            }

            db.close();

            boolean isEmpty = true;

            // Slots fill from index 0, so this scan only tests whether any id was collected.
            for(index = 0; index < 10; ++index) {
                if(!TextUtils.isEmpty(array[index])) {
                    isEmpty = false;
                    break;
                }
            }

            // The task is registered before dispatch so cancelCallbacks can detach its listener
            // while it runs.
            if(!isEmpty) {
                ContentApi api = new ContentApi(this.requestListener);
                api.requestDocuments(array, false, true, true, true, false);
                api.setOfflineDownload();
                this.addCallback(api);
                api.dispatch();
            }
        }

    }

    // Requests up to ten documents without cached content that follow the given document.
    private void prefetchNewsDetails(String docId) {
        // Prefetching runs only on Wi-Fi.
        if(HipuApplication.getInstance().getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            int startIndex = 0;
            LinkedList list = this.dataSource.getItems();
            // If docId is null or not found, startIndex stays 0 and the scan begins at the second
            // item.
            if(docId != null) {
                for(int i = 0; i < list.size(); ++i) {
                    NewsItem item = (NewsItem)list.get(i);
                    if(item.docId.equals(docId)) {
                        startIndex = i;
                        break;
                    }
                }
            }

            String[] array = new String[11];
            SQLiteDatabase db = (new NewsDatabaseHelper(this.getContext())).getReadableDatabase();
            int count = 0;

            // An item is picked only if both its in-memory content and its stored content are
            // empty. Example: anchor at 4, with items 5 and 7 lacking content, fills slots 0 and 1
            // with their ids.
            for(int i = startIndex + 1; i < list.size() && count < 10; ++i) {
                NewsItem item = (NewsItem)list.get(i);
                if(item != null && TextUtils.isEmpty(item.content) && TextUtils.isEmpty(NewsDatabase.getDocument(item.docId).content)) {
                    array[count] = item.docId;
                    ++count;
                }
            }

            db.close();

            boolean isEmpty = true;

            // startIndex is reused as the loop variable, since the anchor is no longer needed.
            for(startIndex = 0; startIndex < 10; ++startIndex) {
                if(!TextUtils.isEmpty(array[startIndex])) {
                    isEmpty = false;
                    break;
                }
            }

            if(!isEmpty) {
                ContentApi api = new ContentApi(this.requestListener);
                api.requestDocuments(array, false, true, true, true, false);
                api.setOfflineDownload();
                this.addCallback(api);
                api.dispatch();
            }
        }

    }

    /**
     * Only a weak reference is kept, so the list does not keep a finished task alive.
     */
    protected void addCallback(Task task) {
        this.callbackRefs.add(new WeakReference(task));
    }

    /**
     * Shows the refresh spinner only when the source's refresh of PAGE_SIZE items returns true;
     * with no source nothing happens.
     */
    public void refreshData() {
        Logger.debug(TAG, "** NewsListView refreshData called");
        if(this.dataSource != null && this.dataSource.refresh(NewsListLoaderBase.PAGE_SIZE)) {
            this.setRefreshing();
        }

    }

    /**
     * Matches by hash code and skips references whose task has been collected; those cleared
     * references stay in the list.
     */
    public void removeCallback(Task task) {
        for(int i = 0; i < this.callbackRefs.size(); ++i) {
            WeakReference reference = (WeakReference)this.callbackRefs.get(i);
            if(reference.get() != null) {
                int code = ((Task)reference.get()).hashCode();
                int taskCode = task.hashCode();
                if(code == taskCode) {
                    this.callbackRefs.remove(i);
                }
            }
        }

    }

    /**
     * Clears the listener of every task still reachable, so their results have no listener to
     * reach, then dismisses the tip popup; the references themselves stay listed.
     */
    public void cancelCallbacks() {
        Iterator iterator = this.callbackRefs.iterator();

        while(iterator.hasNext()) {
            WeakReference listRef = (WeakReference)iterator.next();
            Task task = (Task)listRef.get();
            if(task != null) {
                task.setListener(null);
            }
        }

        this.dismissPopup();
    }

    public void dismissPopup() {
        if(this.tipPopup != null) {
            this.tipPopup.dismiss();
            this.tipPopup = null;
        }

    }

    /**
     * Null until setParams creates a data source, or when the factory returned none.
     */
    public LinkedList getNewsList() {
        return this.dataSource != null?this.dataSource.getItems():null;
    }

    /**
     * Runs once, from the first setParams call: reads night mode, summary mode and display
     * metrics, then binds a new adapter and the click, long-click, refresh and scroll listeners.
     * The selector is a transparent ColorDrawable, so pressed rows show no highlight.
     */
    private void initViews() {
        this.nightMode = HipuApplication.getInstance().nightMode;
        this.summaryMode = Prefs.getBoolean("news_list_summary_mode", true);
        ListView listView = this.getRefreshableView();
        DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
        this.density = metrics.density;
        this.screenWidth = metrics.widthPixels;
        this.adapter = new NewsListAdapter(this, this.getContext());
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this.itemClickListener);
        listView.setOnItemLongClickListener(this.itemLongClickListener);
        listView.setSelector(new ColorDrawable(0));
        this.initListeners();
    }

    /**
     * Summary mode is reread after the adapter is notified.
     */
    public void refreshAdapter() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        this.summaryMode = Prefs.getBoolean("news_list_summary_mode", true);
    }

    /**
     * Switches the list to a new channel: the old source's listener is cleared, the adapter is
     * notified while no source is set, and a source built from channelType and bundle is started
     * with this view as its listener. bundle must not be null; its channelid, keywords, wordId and
     * sourcename entries feed the accessors.
     */
    public void setParams(int channelType, Bundle bundle) {
        if(!this.initialized) {
            this.initialized = true;
            this.initViews();
        }

        if(this.dataSource != null) {
            this.dataSource.setListener(null);
        }

        this.dataSource = null;
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        this.channelType = channelType;
        this.params = bundle;
        this.channelId = bundle.getString("channelid");
        this.keywords = bundle.getString("keywords");
        this.wordId = bundle.getString("wordId");
        this.sourceName = bundle.getString("sourcename");
        this.dataSource = NewsFetcherFactory.create(channelType, bundle);
        // With no fitting source the error is logged and the list keeps none, so getNewsList
        // returns null.
        if(this.dataSource == null) {
            Logger.error(TAG, "get correct data source failed. Close News ListView.");
        } else {
            this.dataSource.start(this, null);
            // An empty source shows the loading view, and a non-empty one hides it.
            if(this.dataSource.isEmpty()) {
                if(this.statusListener != null) {
                    this.statusListener.showLoading(true);
                }
            } else if(this.statusListener != null) {
                this.statusListener.showLoading(false);
            }

        }
    }

    private void initListeners() {
        this.setOnRefreshListener(new NewsListRefreshListener(this));
        this.setOnScrollListener(new NewsListScrollListener(this));
    }

    /**
     * May be null; every use in this class checks for it.
     */
    public void setStatusListener(NewsListActionCallback listener) {
        this.statusListener = listener;
    }

    /**
     * Takes the row index saved in AppState.lastId and resets it to -1 so it is handled once,
     * animates that row out if its view is on screen, and posts the load-more runnable after 300
     * ms when a question is pending.
     */
    private void showPendingQuestion() {
        int lastId = AppState.getInstance().lastId;
        AppState.getInstance().lastId = -1;
        ListView list = this.getRefreshableView();
        int first = list.getFirstVisiblePosition();
        list.getLastVisiblePosition();
        // Child indexes are offset by the list header views.
        View child = list.getChildAt(lastId - first + 1);
        // More than one header shifts children one further. Example: lastId 7 with first visible 5
        // gives child 3, or child 4 with two headers.
        if(this.getRefreshableView().getHeaderViewsCount() > 1) {
            child = list.getChildAt(lastId - first + 2);
        }

        if(child != null) {
            this.animateOutView(child, lastId);
        }

        if(AppState.getInstance().pendingQuestion != null) {
            list.postDelayed(new NewsListLoadMoreRunnable(this), 300L);
        }

    }

    /**
     * Records the clicked row and derives feedbackPosition: the row itself when AppState.lastId is
     * 0 or more, otherwise the next row, never below 0. Example: position 4 with lastId -1 gives
     * 5. A visible row gets the load runnable after 300 ms only when lastId is set; an off-screen
     * row gets the scroll-to-selection runnable, plus the refresh runnable after 300 ms when
     * lastId is set.
     */
    public void setSelectedPosition(int position) {
        if(AppState.getInstance().lastId >= 0) {
            this.feedbackPosition = position;
        } else {
            this.feedbackPosition = position + 1;
        }

        this.lastClickedPosition = position;
        if(this.feedbackPosition < 0) {
            this.feedbackPosition = 0;
        }

        // A position past the adapter count makes the adapter refresh first.
        if(position > this.adapter.getCount()) {
            this.adapter.notifyDataSetChanged();
        }

        ListView list = this.getRefreshableView();
        int minIndex = list.getFirstVisiblePosition();
        int maxIndex = list.getLastVisiblePosition();
        if(position >= minIndex && position <= maxIndex) {
            if(AppState.getInstance().lastId >= 0) {
                list.postDelayed(new NewsListLoadRunnable(this), 300L);
            }
        } else {
            list.post(new ScrollToSelectionRunnable(this));
            if(AppState.getInstance().lastId >= 0) {
                list.postDelayed(new NewsListRefreshRunnable(this), 300L);
            }
        }

    }

    /**
     * Slides the row left by its full width over 300 ms; HeightAnimationListener receives the row,
     * its measured height and its position for the work after the slide.
     */
    private void animateOutView(View view, int position) {
        int height = view.getHeight();
        int width = view.getWidth();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        TranslateAnimation animation = new TranslateAnimation(0.0F, (float)(-width), (float)layoutParams.height, (float)layoutParams.height);
        animation.setDuration(300L);
        animation.setAnimationListener(new HeightAnimationListener(this, view, height, position));
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);
    }

    private void onViewExpandChanged(View child, boolean expanded) {
    }

    /**
     * collapsed picks feedback_trigger, otherwise feedback_trigger_up, each with its _nt image in
     * night mode.
     */
    private void updateToggleButton(ImageButton view, boolean collapsed) {
        if(collapsed) {
            if(this.nightMode) {
                view.setImageResource(R.drawable.feedback_trigger_nt);
            } else {
                view.setImageResource(R.drawable.feedback_trigger);
            }
        } else {
            if(this.nightMode) {
                view.setImageResource(R.drawable.feedback_trigger_up_nt);
            } else {
                view.setImageResource(R.drawable.feedback_trigger_up);
            }
        }

    }

    private void updateUnlikeIcon(TextView item) {
        if(this.nightMode) {
            item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_unlike_nt, 0, 0, 0);
        } else {
            item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_unlike, 0, 0, 0);
        }

    }

    /**
     * The liked image has no night variant; night mode only changes the unliked image.
     */
    private void updateLikeIcon(TextView textView, boolean liked) {
        if(liked) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small_on, 0, 0, 0);
        } else if(this.nightMode) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small_nt, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small, 0, 0, 0);
        }

    }

    /**
     * Same rule as updateLikeIcon, with the list images.
     */
    private void updateListLikeIcon(TextView textView, boolean liked) {
        if(liked) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_on, 0, 0, 0);
        } else if(this.nightMode) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_nt, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like, 0, 0, 0);
        }

    }

    private void removeAdapterItem(int position) {
        this.adapter.removeItem(position);
    }

    /**
     * False when AppState holds no list; otherwise an equals-based membership test.
     */
    private boolean isKeywordSaved(String item) {
        ArrayList items = AppState.getInstance().items;
        return items != null?items.contains(item):false;
    }

    /**
     * Flips the liked flag of the first item matching the task's docId and moves its like count
     * and the app-wide recommend total by one in the same direction. Example: an unliked item with
     * 3 likes becomes liked with 4. With no match nothing changes, but the adapter is still
     * notified.
     */
    private void toggleLikeState(LikeNewsApi api) {
        String docId = api.getDocId();
        LinkedList items = this.dataSource.getItems();
        if(items != null) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                NewsItem newsItem = (NewsItem)iterator.next();
                if(TextUtils.equals(newsItem.docId, docId)) {
                    if(newsItem.liked) {
                        newsItem.liked = false;
                        newsItem.likeCount -= 1;
                        AppState.getInstance().recommendTotal -= 1;
                    } else {
                        newsItem.liked = true;
                        newsItem.likeCount += 1;
                        AppState.getInstance().recommendTotal += 1;
                    }
                    break;
                }
            }

            if(this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }

        }
    }

    // Copies the fetched document details into the first listed items, then continues prefetching.
    private void onQueryResult(ContentApi api) {
        // Both the transport status and the result must report success; otherwise nothing is
        // merged or prefetched.
        if(api.getStatus().isSuccess() && api.getResult().isSuccess()) {
            LinkedList content = api.getDocuments();
            LinkedList items = this.dataSource.getItems();
            if(content != null && !content.isEmpty()) {
                Iterator iterator = content.iterator();

                while(iterator.hasNext()) {
                    NewsItem document = (NewsItem)iterator.next();

                    // Only the first 20 items are searched for each returned document.
                    for(int i = 0; i < 20 && i < items.size(); ++i) {
                        NewsItem item = (NewsItem)items.get(i);
                        if(document.docId.equals(item.docId)) {
                            item.extra = document.date;
                            item.relatedDocs = document.relatedDocs;
                            item.bottomChannels = document.bottomChannels;
                            item.content = document.content;
                            break;
                        }
                    }
                }

                // The next request begins after the last returned document; none is sent once no
                // later item lacks content or the network is not Wi-Fi.
                this.prefetchNewsDetails(((NewsItem)content.getLast()).docId);
            }
        }
    }

    /**
     * The toggle button is found through the btnToggle tag and set back to its collapsed image.
     */
    private void hideExpandedView() {
        if(this.expandedView != null) {
            this.expandedView.setVisibility(View.GONE);
            ImageButton btnToggle = (ImageButton)this.expandedView.getTag(R.id.btnToggle);
            if(btnToggle != null) {
                this.updateToggleButton(btnToggle, true);
            }

            this.expandedView = null;
        }

    }

    /**
     * Replaces any open question popup with one for AppState's pending question and clears that
     * question so it shows once; with none pending, only the old popup is dismissed. The popup is
     * 103 dp high, as wide as the visible window frame, touchable but not focusable, and placed 75
     * dp below the top. Close and OK get the delete and yes listeners, questionId takes the
     * question token, and the showing is logged.
     */
    private void showQuestionPopup() {
        if (this.questionPopup != null) {
            this.questionPopup.dismiss();
            this.questionPopup = null;
        }

        QuestionInfo channel = AppState.getInstance().pendingQuestion;
        if (channel != null) {
            AppState.getInstance().pendingQuestion = null;
            DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
            int height = (int) (103F * metrics.density);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            questionView = inflater.inflate(R.layout.channel_question_layout, null);
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            questionPopup = new PopupWindow(questionView, frame.width(), height);
            questionPopup.setAnimationStyle(R.style.PopupAnimation);
            questionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_bg));
            questionPopup.setFocusable(false);
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(false);

            TextView txtQuestion = (TextView) questionView.findViewById(R.id.txtQuestion);
            txtQuestion.setText(QuestionFormatter.format(channel));

            ImageButton btnClose = (ImageButton) questionView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new QuestionDeleteClickListener(this));
            Button btnOk = (Button) questionView.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new QuestionYesClickListener(this));
            questionId = channel.token;
            questionAction = "ignore";
            questionPopup.setOnDismissListener(questionDismissListener);

            ListView listView = getRefreshableView();
            questionPopup.showAtLocation(listView, Gravity.TOP, 0, (int) (metrics.density * 75F));

            // A dismiss runnable is posted ten seconds later.
            listView.postDelayed(new DismissPopupRunnable(this), 10000L);
            UserActionEvent event = new UserActionEvent();
            event.logAction(getContext(), "showQuestion", "newsListView");
        }
    }

    AdapterView.OnItemLongClickListener itemLongClickListener;
    AdapterView.OnItemClickListener itemClickListener;
    public OnClickListener channelClickListener;
    public OnClickListener toggleClickListener;
    public OnClickListener feedbackClickListener;
    /**
     * Listener handed to the content tasks the prefetch methods start.
     */
    public TaskListener requestListener;
    /**
     * -1 until setSelectedPosition sets it to 0 or more.
     */
    private int feedbackPosition;
    private View placeholderView;
    WindowManager windowManager;
    /**
     * Shared by every question popup this view shows.
     */
    PopupWindow.OnDismissListener questionDismissListener;
}
