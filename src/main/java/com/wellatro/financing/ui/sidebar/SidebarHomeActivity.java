/*
 * Hosts the home screen: a news list fragment in the center, a left channel menu and a right
 * secondary menu on a SlidingMenu, and a head bar of buttons. The current channel lives in
 * channelId, channelName and sourceType. selectChannel changes all three, pushes new arguments to
 * the news fragment, requests recommended channels and retitles the head bar. onSaveInstanceState
 * and onCreate carry the channel across recreation. onResume may restart this activity or jump to
 * WelcomeActivity; otherwise it shows first-run tips as separate windows added through the
 * WindowManager and removed by hideTipOverlay. Public static wrappers expose private members to
 * code outside the class.
 */
package com.wellatro.financing.ui.sidebar;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuSlideBaseFragementActivity;
import com.wellatro.financing.ui.channel.ChannelEditActivity;
import com.wellatro.financing.ui.guide.WelcomeActivity;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.util.Date;
import java.util.UUID;

import unnamed.AppEvent;
import unnamed.AppState;
import unnamed.Analytics;
import unnamed.SidebarMenuToggleListener;
import unnamed.AlertMessageRequest;
import unnamed.SwipeListener;
import unnamed.SidebarSecondaryMenuListener;
import unnamed.Logger;
import unnamed.NewsDatabase;
import unnamed.HomeNewsListFragment;
import unnamed.Notice;
import unnamed.Prefs;
import unnamed.RecommendChannelsRequest;
import unnamed.RightMenuFragment;
import unnamed.ShowContentRunnable;
import unnamed.SidebarChannelListener;
import unnamed.SidebarClosedListener;
import unnamed.SidebarLeftMenuFragment;
import unnamed.SidebarOpenListener;
import unnamed.SidebarOpenedListener;
import unnamed.SidebarRefreshTask;
import unnamed.TaskListener;

public class SidebarHomeActivity extends HipuSlideBaseFragementActivity implements
		View.OnClickListener {
	private String channelName = null;
	private String channelId = null;	
	
	/**
	 * Channel kind: 1 is the popular list ("-999"), 4 the hot list ("-998"), and 0 any user
	 * channel, as assigned in selectChannel.
	 */
	private int sourceType = 1;
	private HomeNewsListFragment newsFragment;
	/**
	 * Position passed to the latest selectChannel call, recorded even when that call returns
	 * early; saved and restored with the channel state.
	 */
	private int lastPos = 0;
	
	/**
	 * Time in milliseconds of the back press that last showed the exit toast; 0 means no press
	 * yet.
	 */
	long lastBackPressTime = 0;
	/**
	 * Set when onResume sends the user to WelcomeActivity, so onDestroy skips the refresh task.
	 */
	boolean welcomeRedirected = false;
	public boolean menuOpen = false;
	public RightMenuFragment rightMenuFragment = null;
	public SidebarLeftMenuFragment leftMenuFragment = null;
	View headBar = null;
	ImageButton toggleButton = null;
	ImageButton editChannelButton = null;
	ImageButton refreshButton = null;
	ImageButton searchButton = null;
	TextView titleView = null;
	public SlidingMenu slidingMenu = null;
	/**
	 * Loaded from Prefs in onCreate and again in showTips, with false as the default, so a fresh
	 * install starts with every tip unshown.
	 */
	boolean showBookedChannelTip = true;
	boolean showExploreChannelTip = true;
	boolean showNewsFeedbackTip = true;
	TaskListener loadListener = new SidebarChannelListener(this);
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// make sure to call the super method so that the states of our views are saved
		super.onSaveInstanceState(outState);
		
		// These keys are read back in onCreate, which rebuilds the news fragment's arguments from
		// them.
		outState.putString("channelname", channelName);
		outState.putString("channelid", channelId);
		outState.putInt("source_type", sourceType);
		outState.putInt("last_pos", lastPos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // requestFeature has to run before any content is set, so it comes ahead of super.onCreate
	    // and setContentView.
	    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Defaults to the popular list; a saved state replaces these values just below.
		channelName = this.getString(R.string.popular_news);
		channelId = "-999";
		Analytics.logEvent(this, "viewPopularNewsList");
		
		Bundle args = null;
		// read news fragment from savedInstanceState
		if(savedInstanceState != null) {
			Logger.info("SidebarHomeActivity", "try to read fragments from savedInstanceState");

			channelName = savedInstanceState .getString("channelname");
			channelId = savedInstanceState.getString("channelid");
			sourceType = savedInstanceState.getInt("source_type", 1);
			lastPos = savedInstanceState.getInt("last_pos", 0);
			
			// args stays null on a fresh start, which later selects the default popular arguments
			// with source_type 1.
			args = new Bundle();
			args.putString("channelid", channelId);
			args.putInt("source_type", sourceType);
			args.putString("channelname", channelName);
		}
		
		// initialize news fragment
		if(newsFragment == null) {
			newsFragment = new HomeNewsListFragment();
		}
		
		// Both layouts must provide the content_frame and headBar ids, since the fragment
		// transaction and initHeadBar look them up.
		if(app.nightMode) {
			setContentView(R.layout.sidebar_content_night);
		} else {
			setContentView(R.layout.sidebar_content);
		}
		
		// commitAllowingStateLoss lets the replace go through even after state was saved; the
		// commit is queued, so the arguments set further down still reach the fragment before it
		// runs.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, newsFragment)
		.commitAllowingStateLoss();

		setBehindContentView(R.layout.sidebar_menu);
		// initialize left menu
		if(leftMenuFragment == null) {
			leftMenuFragment = new SidebarLeftMenuFragment();
		}
		
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, leftMenuFragment)
		.commitAllowingStateLoss();
		
		
		slidingMenu = getSlidingMenu();
		// LEFT_RIGHT gives a left menu filled into menu_frame and a secondary right menu filled
		// into right_menu_frame, each by its own fragment.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setSecondaryMenu(R.layout.sidebar_right_menu);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		
		// initialize right menu
		if(rightMenuFragment == null) {
			rightMenuFragment = new RightMenuFragment();
		}
		
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.right_menu_frame, rightMenuFragment).commitAllowingStateLoss();
		
		if(args == null) {
			args = new Bundle();
			args.putInt("source_type", 1);
			newsFragment.setArguments(args);
		} else {
			// If setArguments throws IllegalStateException, the restored arguments are handed over
			// through updateArguments instead.
			try {
				newsFragment.setArguments(args);
			} catch(java.lang.IllegalStateException e) {
				newsFragment.updateArguments(args);
			}
		}

		// customize the SlidingMenu
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		if(getSupportActionBar() != null) {
			// Above HONEYCOMB_MR2 only the home icon and the title are hidden; older versions hide
			// the whole action bar.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			} else {
				getSupportActionBar().hide();
			}
			
			getSupportActionBar().getHeight();
		}

		// initHeadBar reads channelName and sourceType, so it must come after the restore above.
		initHeadBar();
		
		slidingMenu.setOnClosedListener(new SidebarClosedListener(this));
	    slidingMenu.setOnOpenedListener(new SidebarOpenedListener(this));
	    slidingMenu.setOnOpenListener(new SidebarOpenListener(this));
	    
	    rightMenuFragment.ensureChannels();
	    
		showBookedChannelTip = Prefs.getBoolean("tip_booked_channel", false);
		showExploreChannelTip = Prefs.getBoolean("tip_explore_channel", false);
		showNewsFeedbackTip = Prefs.getBoolean("tip_news_feedback", false);
	    
		HipuApplication.getInstance().scheduleAlarm();
		HipuApplication.getInstance().initSdk();
		
		// Sends the alert-message request, whose result goes to loadListener.
		initData();
		
	}
	
	public static int getSourceType(SidebarHomeActivity instance) {
		return instance.sourceType;

	}

	View tipView = null;
	WindowManager windowManager = null;
	/**
	 * Adds a full-screen translucent window above the activity; touchable decides whether that
	 * window takes touches or lets them pass through. tipView holds only the latest overlay, which
	 * hideTipOverlay removes.
	 */
	private void showTipOverlay(int resId, SwipeListener swipingListener,  View.OnLongClickListener longClickListener, View.OnClickListener clickListener, boolean touchable) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP;
		lp.x = 0;
		lp.y = 0;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		if(touchable) { // overlay receives the touches
			lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else { // touches pass through the overlay
			lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}

		lp.format = PixelFormat.TRANSLUCENT;
		lp.windowAnimations = 0;
		
		
		tipView = LayoutInflater.from(this).inflate(resId, null);
		
		// The inflated layout's root must be a SwipableVerticalLinearLayout, or this cast throws
		// ClassCastException.
		SwipableVerticalLinearLayout wrapper = (SwipableVerticalLinearLayout)tipView;
		
		if(longClickListener != null) {
			wrapper.setLongClickable(true);
			wrapper.setOnLongClickListener(longClickListener);
		}
		if(clickListener != null) {
			wrapper.setOnClickListener(clickListener);
		}
		wrapper.setOnSwipingListener(swipingListener);

		// The WindowManager is fetched once and reused by hideTipOverlay.
		if (windowManager == null) {
			windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		}
		// A BadTokenException from addView is swallowed, so the activity keeps running without
		// showing the tip.
		try {
			windowManager.addView(tipView, lp);
		} catch (WindowManager.BadTokenException e) {
		}
	}
	
	private void showNotice(Notice notice) {
		// The notice screen opens only when saveNotice returns true.
		if (NewsDatabase.saveNotice(notice)) {
			Intent intent = new Intent(this, NoticeActivity.class);
			intent.putExtra("noticeData", notice);
			this.startActivity(intent);
		}
	}
	
	private void initData() {
		// trackCallback registers the request with the base activity before it is dispatched.
		AlertMessageRequest request = new AlertMessageRequest(loadListener);
    	trackCallback(request);
    	request.dispatch();
    }
	
	private void updateTitle(String text) {
		titleView.setText(text);
		// Only user channels (sourceType 0) can be edited; INVISIBLE rather than GONE keeps the
		// button's space in the layout.
		if(sourceType == 0) {
			editChannelButton.setVisibility(View.VISIBLE);
		} else {
			editChannelButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void loadChannelNews() {
		RecommendChannelsRequest request = new RecommendChannelsRequest(loadListener);

		if(sourceType == 1 || sourceType == 4) {
			// popular and hot lists are requested without a channel id
		} else {
			request.setChannelId(channelId);
		}

    	
		request.dispatch();
	}
	
	/**
	 * Must run after setContentView because it looks up headBar in the content layout; every
	 * button and the title send their clicks to onClick.
	 */
	private void initHeadBar() {
		headBar = findViewById(R.id.headBar);
		toggleButton = (ImageButton)headBar.findViewById(R.id.btnToggle);
		editChannelButton = (ImageButton)headBar.findViewById(R.id.btnEditCh);
		refreshButton = (ImageButton)headBar.findViewById(R.id.btnRefresh);
		searchButton = (ImageButton)headBar.findViewById(R.id.btnSearch);
		titleView = (TextView)headBar.findViewById(R.id.txtTitle);

		toggleButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		editChannelButton.setOnClickListener(this);
		titleView.setOnClickListener(this);

		updateTitle(channelName);
	}
	
	
	
	/**
	 * Public static wrappers around private members, for code outside this class.
	 */
	public static void hideTipOverlay(SidebarHomeActivity instance) {
		instance.hideTipOverlay();
	}
	
	public static HomeNewsListFragment getNewsFragment(SidebarHomeActivity instance){
		return instance.newsFragment;
	}
	
	/**
	 * Any exception from removeView is ignored, and tipView is cleared either way, so a later
	 * showTips can add a new overlay.
	 */
	private void hideTipOverlay() {
		if (tipView != null) {
			try {

				windowManager.removeView(tipView);
			} catch (Exception e) {
			}

			tipView = null;
		}
	}
	
	public static void showTips(SidebarHomeActivity instance) {
		instance.showTips();
	}
	
	private void showTips() {
		if ((!showBookedChannelTip || !showExploreChannelTip || !showNewsFeedbackTip)
				&& !slidingMenu.isSecondaryMenuShowing()) {
			// Runs only when some tip is still unshown and the right menu is closed, and the
			// stored values then replace the fields. A call shows at most one overlay: the channel
			// tip first, then the explore tip. The news feedback flag only decides whether the
			// check runs.
			showBookedChannelTip = Prefs.getBoolean("tip_booked_channel", false);
			showExploreChannelTip = Prefs.getBoolean("tip_explore_channel", false);
			showNewsFeedbackTip = Prefs.getBoolean("tip_news_feedback", false);
			
			// the flags record whether a tip was already shown
			if(!showBookedChannelTip) {
				// Saved before the overlay is added, so the tip won't repeat even if adding the
				// window fails.
				showBookedChannelTip = true;
				Prefs.putBoolean("tip_booked_channel", true);
				showTipOverlay(R.layout.tip_show_channels, new SidebarMenuToggleListener(this), null, null, true);
			} else if(!showExploreChannelTip && tipView == null) {
				showExploreChannelTip = true;
				Prefs.putBoolean("tip_explore_channel", true);
				showTipOverlay(R.layout.tip_explore_channels, new SidebarSecondaryMenuListener(this), null, null, true);
			}
		}
	}
	
	public int getLastPos() {
		return lastPos;
	}

	public void selectChannel(String channelId, final String channelName, final int pos) {
		// lastPos is updated before the same-channel check, so reselecting the current channel
		// only records the position.
		lastPos = pos;
		Bundle args = new Bundle();
		// A repeat selection returns here without reloading. The incoming channelId must not be
		// null, since equals is called on it below.
		if(this.channelId != null && this.channelId.equals(channelId)) {
			return;
		}
		
		// Example: selectChannel("-998", name, 2) sets sourceType 4 and the hot-news title,
		// ignoring the passed name. Any id other than the two reserved ones uses the passed name
		// and also puts channelid into args.
		if(channelId.equals("-999")) {
			sourceType = 1;
			this.channelName = getString(R.string.popular_news);
			this.channelId = channelId;
			
			args.putInt("source_type", 1);
			args.putString("channelname", this.channelName);
			
			Analytics.logEvent(SidebarHomeActivity.this, "viewPopularNewsList");
		} else if(channelId.equals("-998")) {
			sourceType = 4;
			this.channelName = getString(R.string.hot_news);
			this.channelId = channelId;
			
			args.putInt("source_type", 4);
			args.putString("channelname", this.channelName);
			
			Analytics.logEvent(SidebarHomeActivity.this, "viewHostNewsList");
		} else {
			sourceType = 0;
			this.channelName = channelName;
			this.channelId = channelId;
	
			args.putInt("source_type", 0);
			args.putString("channelid", channelId);
			args.putString("channelname", channelName);
			
			Analytics.logEvent(SidebarHomeActivity.this, "viewUserChnNewsList");
		}

		// The fragment gets the new arguments before loadChannelNews dispatches; updateTitle then
		// sets the edit button from the new sourceType.
		newsFragment.updateArguments(args);
		loadChannelNews();
		updateTitle(this.channelName);
		
		// new Handler() binds to the calling thread's Looper, so ShowContentRunnable runs there 50
		// ms later.
		new Handler().postDelayed(new ShowContentRunnable(this), 50);
	}
	
	public void setMenuOpen(boolean menuOpen) {
		this.menuOpen = menuOpen;
	}

	public String getChannelId() {
		return channelId;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Skipped after a redirect to WelcomeActivity; otherwise a SidebarRefreshTask starts as
		// the activity is destroyed.
		if(!welcomeRedirected) {
			new SidebarRefreshTask(this).execute((Void[]) null);
		}
	}

	@Override
	public void onBackPressed() {
		Date date = new Date();
		// A second press within 10 seconds (1000 * 10 ms) exits. Example: presses at 0 s and 9 s
		// exit, while presses at 0 s and 11 s show the toast again and restart the window from 11
		// s.
		if (this.lastBackPressTime != 0 && (date.getTime() - this.lastBackPressTime) <= 1000 * 10) {
			super.onBackPressed();
		} else {
			this.lastBackPressTime = date.getTime();
			Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
			// On a first press while a user channel is shown, the fragment drops that channel from
			// its history.
			if(sourceType == 0) {
				newsFragment.removeChannelFromHistory(channelId);
			}
		}
	}
	
	public static void  showNotice(SidebarHomeActivity activity, Notice notice) {
		activity.showNotice(notice);
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// Clears locked and restarts this activity under a fresh navigation uuid, finishing the
		// current instance.
		if(app.locked) {
			app.locked = false;
			Intent intent = new Intent(this, SidebarHomeActivity.class);
	    	final String uuid = UUID.randomUUID().toString();
	    	HipuApplication.getInstance().navigateTo(uuid);
	    	intent.putExtra("uuid", uuid);
	    	startActivity(intent);
	    	finish();
		} else if(app.isLoaded()) {
			welcomeRedirected = true;
			app.setLoaded(false);
			Intent intent = new Intent(this, WelcomeActivity.class);
	    	final String uuid = UUID.randomUUID().toString();
	    	HipuApplication.getInstance().navigateTo(uuid);
	    	intent.putExtra("uuid", uuid);
	    	startActivity(intent);
	    	finish();
		} else {
			// In debug mode the screen returns to the popular list and the selection resets.
			if(app.debugMode) {
				app.debugMode = false;
				// A null name is fine because "-999" takes its title from resources; if the
				// popular list is already selected, selectChannel returns before changing
				// anything.
				selectChannel("-999", null, 0);
				if(leftMenuFragment != null) {
					leftMenuFragment.resetSelection();
				}
				AppState.getInstance().needsRefresh = true;
				if(slidingMenu != null) {
					slidingMenu.toggle();
				}
			}
			
			showTips();
			
			new AppEvent().enterHomePage(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Receives the clicks from the head bar views wired in initHeadBar.
		switch (v.getId()) {
		case R.id.btnToggle:
			toggle();
			break;
		case R.id.btnRefresh:
			newsFragment.refreshList();
			break;
		case R.id.btnSearch:
			getSlidingMenu().showSecondaryMenu(true);
			Analytics.logEventWithParam(SidebarHomeActivity.this, "homeAddCh", "positon", "rightTop");
			break;
		case R.id.txtTitle: // same behavior with edit button
		case R.id.btnEditCh:
			// The reserved popular and hot ids have no edit screen, so clicks on those channels do
			// nothing.
			if (!channelId.equals("-999") && !channelId.equals("-998")) {
				Intent intent = new Intent(this, ChannelEditActivity.class);
				final String uuid = UUID.randomUUID().toString();
				HipuApplication.getInstance().navigateTo(uuid);
				intent.putExtra("uuid", uuid);
				intent.putExtra("channelid", channelId);
				intent.putExtra("channelname", channelName);
				startActivity(intent);
				// overridePendingTransition has to follow startActivity to apply to this
				// transition.
				SidebarHomeActivity.this.overridePendingTransition(R.anim.popup_enter, R.anim.stay);
			}
			break;
		}
	}
}
