/*
 * Lists topic channels in a TabActivity, one tab per channel group, for subscribing and
 * unsubscribing. Groups come from cached channel JSON when it parses, otherwise from a
 * ChannelEvent request with a limited number of retries. buildTabs creates a tab header for each
 * group name, and TabHost asks createTabContent for each tab's ListView, which is backed by a
 * TopicListAdapter. Subscription changes send CreateChannelApi or DeleteChannelApi requests, and
 * these and ChannelEvent all report to the one topicCallback.
 */
package com.wellatro.financing.ui.sidebar;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.Channel;
import unnamed.ChannelEvent;
import unnamed.ChannelGroup;
import unnamed.CreateChannelApi;
import unnamed.DeleteChannelApi;
import unnamed.FileUtils;
import unnamed.SwipeListener;
import unnamed.TaskListener;
import unnamed.TopicListAdapter;
import unnamed.TopicTabChangeListener;
import unnamed.TopicsResponseHandler;

public class MoreTopicsActivity extends TabActivity implements
		TabHost.TabContentFactory, SwipeListener {
	TabHost tabHost = null;
	TabWidget tabWidget = null;
	SwipableVerticalLinearLayout swipeLayout = null;
	public ProgressBar progressBar = null;
	FrameLayout tabContentFrame = null;
	public int tabIndex = 0;
	int defaultRetries = 15;
	public int tabWidth = 0;
	/**
	 * tabNames, tabTitles and tabFlags are parallel arrays indexed by tab position, and buildTabs
	 * fills them.
	 */
	public String[] tabNames = null;
	public int tabCount = 0;
	public TextView[] tabTitles = null;
	public ImageView[] tabFlags = null;
	public ChannelEvent channelEvent = null;

	public ChannelGroup channelGroup = null;
	public HorizontalScrollView headerScroll = null;
	public boolean nightMode = false;

	/**
	 * The request budget for requestTopics: starting at 4, it allows five ChannelEvent requests
	 * before giving up.
	 */
	int retriesLeft = 4;

	/**
	 * One handler is shared by the topic-list, create and delete requests.
	 */
	TaskListener topicCallback = new TopicsResponseHandler(this);

	public static void refreshTabs(MoreTopicsActivity activity) {
		activity.buildTabs();
	}

	public static void subscribeFor(MoreTopicsActivity activity, Channel channel) {
		activity.subscribeTopic(channel);
	}

	/**
	 * Looks up the topic by name among the cached channels. A create request carrying the topic's
	 * own id is sent only when no cached channel has that name. Because the comparison uses
	 * topic.name.equals, topic.name must be non-null.
	 */
	private void subscribeTopic(Channel topic) {
		List<Channel> channels = AppState.getInstance().getChannelCache()
				.getChannels();
		String channelId = null;
		boolean isExist = false;
		for (Channel channel : channels) {
			if (topic.name.equals(channel.name)) {
				channelId = channel.id;
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			CreateChannelApi request = new CreateChannelApi(topicCallback);
			String[] channelIds = { topic.id };
			request.setChannelIds(channelIds);
			request.execute();
		}
	}

	public static void loadMoreTopics(MoreTopicsActivity activity) {
		activity.requestTopics();
	}

	public static void unsubscribeFor(MoreTopicsActivity activity,
			Channel channel) {
		activity.unsubscribeTopic(channel);
	}

	/**
	 * Matches by name as subscribeTopic does, but deletes using the id of the matching cached
	 * channel, not the topic's id. With no match, nothing is sent.
	 */
	private void unsubscribeTopic(Channel topic) {
		List<Channel> channels = AppState.getInstance().getChannelCache()
				.getChannels();
		String channelId = null;
		boolean isFound = false;
		for (Channel channel : channels) {
			if (topic.name.equals(channel.name)) {
				isFound = true;
				channelId = channel.id;
				break;
			}
		}
		if (isFound) {
			DeleteChannelApi request = new DeleteChannelApi(topicCallback);
			request.addChannelId(channelId);
			request.execute();
		}
	}

	/**
	 * Prefers the cached JSON. A null string, a JSONException or a null parse result all fall
	 * through to showing the progress bar and requesting topics.
	 */
	private void loadTopicChannels() {
		String topicsString = FileUtils.readChannelJson();
		if (null != topicsString) {
			try {
				JSONObject jsonObject = new JSONObject(topicsString);
				channelGroup = ChannelGroup.fromJson(jsonObject);
				if (null != channelGroup) {
					buildTabs();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		progressBar.setVisibility(View.VISIBLE);
		requestTopics();
	}

	/**
	 * Without groups it goes back to requesting topics instead of building any tab.
	 */
	private void buildTabs() {
		if ((channelGroup == null) || (channelGroup.groups == null)) {
			progressBar.setVisibility(View.VISIBLE);
			requestTopics();
			return;
		}
		if (channelGroup.groups != null) {
			tabCount = channelGroup.groups.size();
			tabNames = new String[tabCount];
			for (int i = 0; i < tabCount; i++) {
				// Each group's tab name is whatever its getTagNames() returns.
				tabNames[i] = ((ChannelGroup) channelGroup.groups.get(i)).getTagNames();
			}
		}
		// With no groups but a list of ungrouped channels, one tab is still needed. With neither,
		// tabCount stays 0 and no tab is built.
		if ((tabCount == 0) && (channelGroup.channels != null)) {
			tabCount = 1;
		}
		if (tabCount >= 1) {
			tabTitles = new TextView[tabCount];
			tabFlags = new ImageView[tabCount];
			if (Build.VERSION.SDK_INT > 7) {
				tabWidget.setLeftStripDrawable(null);
			}
			tabWidget.setDividerDrawable(null);
			DisplayMetrics dm = HipuApplication.getInstance()
					.getDisplayMetrics();
			// Each tab is a quarter of the screen wide by default, and with 1 to 4 groups the
			// screen is split evenly. For example, a 1080 px screen with 3 groups gives 360 px
			// each, while 6 groups keep 270 px each.
			tabWidth = dm.widthPixels / 4;
			if (tabNames.length > 0 && tabNames.length < 5) {
				tabWidth = dm.widthPixels / tabNames.length;
			}
			TabHost.TabSpec tabSpec;
			// without groups, the ungrouped channels go into a single hidden tab
			if ((tabNames.length == 0) && (channelGroup.channels != null)) {
				tabCount = 1;
				tabWidget.setVisibility(View.GONE);
				// createTabContent recognises this tab by the fixed tag "1xxx".
				tabSpec = tabHost.newTabSpec("1xxx");
				LayoutInflater.from(this);
				// TabHost needs an indicator even for the hidden tab
				tabSpec.setIndicator("");
				tabSpec.setContent(this);
				tabHost.addTab(tabSpec);
			} else {
				for (int i = 0; i < tabNames.length; i++) {
					tabSpec = tabHost.newTabSpec(tabNames[i]);
					LayoutInflater layoutInflater = LayoutInflater.from(this);
					View tabView = null;
					if (nightMode)
						tabView = layoutInflater.inflate(
								R.layout.more_topic_tab_header_night,
								tabWidget, false);
					else
						tabView = layoutInflater.inflate(
								R.layout.more_topic_tab_header, tabWidget,
								false);
					ViewGroup.LayoutParams params = tabView.getLayoutParams();
					params.width = tabWidth;
					tabView.setLayoutParams(params);
					this.tabTitles[i] = ((TextView) tabView
							.findViewById(R.id.tabTitle));
					this.tabFlags[i] = ((ImageView) tabView
							.findViewById(R.id.tabFlag));
					this.tabTitles[i].setText(this.tabNames[i]);
					// The first tab starts highlighted, with its flag shown and its title coloured
					// RGB(49, 122, 212).
					if (i == 0) {
						this.tabFlags[i].setVisibility(View.VISIBLE);
						this.tabTitles[i].setTextColor(Color
								.rgb(49, 122, 212));
					}
					tabSpec.setIndicator(tabView);
					// This activity, as the TabContentFactory, builds every tab's view in
					// createTabContent.
					tabSpec.setContent(this);
					tabHost.addTab(tabSpec);
				}
			}
		}
	}

	/**
	 * Each call spends one retry: with retriesLeft at 4, the calls at 4, 3, 2, 1 and 0 send a
	 * request. The next call, at -1, only hides the progress bar.
	 */
	private void requestTopics() {
		if (retriesLeft < 0) {
			progressBar.setVisibility(View.GONE);
		} else {
			retriesLeft--;
			channelEvent = new ChannelEvent(topicCallback);
			channelEvent.execute();
		}
	}

	@Override
	public void onSwipeRight() {
		onBackPressed();
	}

	@Override
	public void onSwipeLeft() {
	}

	@Override
	public View createTabContent(String tag) {
		
		View result = LayoutInflater.from(this).inflate(
		   R.layout.more_topic_item_view, this.tabContentFrame, false);
		ListView topicList = (ListView) result.findViewById(R.id.listview);
		ArrayList channels = null;
		// The hidden single tab maps to the ungrouped channels. Other tags are matched to a group
		// by tab name, with the first match winning, and an unmatched tag yields a list with no
		// adapter.
		if (tag.equals("1xxx")) {
			channels = channelGroup.channels;
		} else {
			for (int j = 0; j < tabCount; j++) {
				if (tag.equals(this.tabNames[j])) {
					channels = ((ChannelGroup) channelGroup.groups.get(j)).channels;
					break;
				}
			}
		}
		if (channels != null) {
			TopicListAdapter adapter = new TopicListAdapter(this, channels);
			topicList.setAdapter(adapter);
		}
		return result;
	}

	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content view is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		nightMode = HipuApplication.getInstance().nightMode;
		if (nightMode)
			setContentView(R.layout.more_topic_view_layout_night);
		else
			setContentView(R.layout.more_topic_view_layout);
		swipeLayout = ((SwipableVerticalLinearLayout) findViewById(R.id.swipper));
		tabHost = ((TabHost) findViewById(android.R.id.tabhost));
		tabWidget = ((TabWidget) findViewById(android.R.id.tabs));
		progressBar = ((ProgressBar) findViewById(R.id.progress));
		tabContentFrame = ((FrameLayout) findViewById(android.R.id.tabcontent));
		headerScroll = ((HorizontalScrollView) findViewById(R.id.scrollHeader));
		swipeLayout.setOnSwipingListener(this);
		loadTopicChannels();
		tabHost.setOnTabChangedListener(new TopicTabChangeListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the pending topic request's listener and drops the reference to it.
		if (channelEvent != null) {
			channelEvent.setListener(null);
			channelEvent = null;
		}
	}
}
