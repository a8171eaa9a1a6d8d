/*
 * Lets the user search for channels by keyword, pick several of the results, and add them in one
 * request. Typing goes to SearchTextWatcher, which is built with this activity. searchKeyword
 * sends a SearchChannelApi request, and onDone sends a CreateChannelApi request; both replies go
 * to the same SearchChannelCallback. onClick handles views tagged with a Channel: a text view
 * opens that channel, and any other view toggles the channel in selectedTags. onDone drops
 * selected channels whose names already appear in AppState's current channel data, then sends the
 * rest, or simply goes back when nothing is left.
 */
package com.wellatro.financing.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.lists.ContentListActivity;

import java.util.LinkedList;
import java.util.UUID;
import java.util.Vector;

import unnamed.AppState;
import unnamed.Analytics;
import unnamed.Channel;
import unnamed.CreateChannelApi;
import unnamed.RecommendWordAdapter;
import unnamed.SearchChannelApi;
import unnamed.SearchChannelCallback;
import unnamed.SearchItemClickListener;
import unnamed.SearchResultAdapter;
import unnamed.SearchTextWatcher;
import unnamed.TaskListener;
import unnamed.UserActionEvent;

public class SearchChannelActivity extends HipuBaseActivity implements
		View.OnClickListener {
	private static final String TAG = SearchChannelActivity.class.getName();

	View rootView = null;
	public ListView searchList = null;
	public ListView recommendWordsList = null;
	public EditText keywordEdit = null;
	public Button doneButton = null;
	ProgressBar progressBar = null;

	public LinkedList tagList = new LinkedList();
	// tags the user has selected
	public Vector selectedTags = new Vector();
	boolean searching = false;
	public String currentKeyword = null;
	public boolean recommendEnabled = true;
	public boolean hasRecommend = true;

	private TextWatcher textWatcher = new SearchTextWatcher(this);

	public BaseAdapter searchAdapter = new SearchResultAdapter(this);
	TaskListener callback = new SearchChannelCallback(this);

	RecommendWordAdapter recommendAdapter = null;

	/**
	 * Each call starts a new request without cancelling earlier ones, so several may be running
	 * while the user types; only the latest keyword is kept in currentKeyword.
	 */
	public void searchKeyword(CharSequence s) {
		currentKeyword = s.toString();

		SearchChannelApi request = new SearchChannelApi(callback);
		request.setSearchWord(s.toString());
		// The request is registered with trackCallback before execute, as every request in this
		// activity is.
		trackCallback(request);
		request.execute();
	}

	// a TextView opens the channel; otherwise the tag's selection is toggled
	// and doneButton's title is updated
	@Override
	public void onClick(View v) {
		// Views that carry no Channel tag are ignored.
		Channel cn = (Channel) v.getTag();
		if (cn == null)
			return;

        // ImageButton is not a TextView, so it takes the else branch; that branch casts to
        // ImageButton, so any other non-TextView view tagged with a Channel must be an
        // ImageButton.
        if(v instanceof TextView){
        	Intent intent = new Intent(this, ContentListActivity.class);
    		intent.putExtra("source_type", 0);
    		intent.putExtra("channelid", cn.id);
    		intent.putExtra("channelname", cn.name);
    		
    		Analytics.logEvent(SearchChannelActivity.this, "clickRecommendTag");
    		new UserActionEvent().clickChannel(this, cn.id, null, null, "searchChannelView");
    		
    		// A fresh UUID is registered with navigateTo and also passed as the "uuid" extra, so
    		// both sides hold the same id.
    		String id = UUID.randomUUID().toString();
    		HipuApplication.getInstance().navigateTo(id);
    		intent.putExtra("uuid", id);
    		
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } else {
		
			// Membership relies on Channel's equals, so a second tap on the same channel removes
			// it and restores the add icon.
			if (selectedTags.contains(cn)) {
				((ImageButton) v).setImageResource(R.drawable.guide_add);
				selectedTags.remove(cn);
			} else {
				((ImageButton) v).setImageResource(R.drawable.guide_added);
				selectedTags.add(cn);
			}
	
			// update doneButton's title
			if (selectedTags.size() > 0) {
				doneButton.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
				doneButton.setText(R.string.done);
			} else {
				doneButton.setBackgroundResource(R.drawable.selector_btn_black_bgd);
				doneButton.setText(R.string.cancel);
			}
        }
	}
	
	/**
	 * Returns true only on an exact, case-sensitive match with a channel name in AppState's
	 * current channel data; an empty name or a null channel list gives false.
	 */
	private boolean containsTagName(String name){
		if(TextUtils.isEmpty(name)){
			return false;
		}
		
		LinkedList<Channel> channels = AppState.getInstance().getCurrentChannelData().getChannels();
		if(channels != null){
			for(Channel cn : channels){
				if(cn.name != null && cn.name.equals(name)){
					return true;
				}
			}
		}
		return false;
	}
	
	private void setupRecommendList(){
		recommendAdapter = new RecommendWordAdapter(this);
		recommendWordsList.setAdapter(recommendAdapter);
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before finishing only when the recommend list is in use.
		if(hasRecommend){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
		}
		
		super.onBackPressed();
		
		if(hasRecommend){
			// Called after super.onBackPressed() has finished the activity, so it sets the exit
			// animation: push down with recommendations, slide right without.
			overridePendingTransition(0, R.anim.push_down_out);
		} else {
			overridePendingTransition(0, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();

		// nightMode is read right after applyTheme and chooses between the day and night layouts.
		if(!nightMode){
			setContentView(R.layout.search_view_layout);
		} else {
			setContentView(R.layout.search_view_layout_night);
		}

		keywordEdit = (EditText) findViewById(R.id.edtKeyword);
		searchList = (ListView) findViewById(R.id.listSearch);
		doneButton = (Button) findViewById(R.id.btnDone);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		recommendWordsList = (ListView) findViewById(R.id.recommendWordsList);

		// hasRecommend is true from its initializer and is not changed here, so the recommend list
		// is shown and given its adapter.
		if(hasRecommend){
			recommendWordsList.setVisibility(View.VISIBLE);
			setupRecommendList();
		}
		
		
		searchList.setAdapter(searchAdapter);

		searchList.setOnItemClickListener(new SearchItemClickListener(this));

		keywordEdit.addTextChangedListener(textWatcher);
	}

	public void onDone(View v) {
		String chnid = null;
		String name = null;
		int len = selectedTags.size();
		String word = keywordEdit.getText().toString();

		// The keyword is logged whenever it is non-empty, even when nothing was selected.
		if(!TextUtils.isEmpty(word)){
		    new UserActionEvent().searchChannel(SearchChannelActivity.this, word, "searchChnlForKeyword");
		}
		
		// With no selection, the screen goes back without sending any request.
		if (len < 1) {
			onBackPressed();
			return;
		}
		// Disabled before the filtering below, so a second tap can't send twice; the early-return
		// path at the all-filtered check leaves the screen anyway.
		doneButton.setEnabled(false);

		Vector chnls = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < len; i++) {
			Channel tag = (Channel) selectedTags.get(i);
			if (tag != null) {
				chnid = tag.id;
				// Ids with this prefix are sent by the tag's name in words, and other ids go in
				// chns. For example, selected {A "c1", B "c1", C "zzzzzz9" named "x"} gives chns
				// ["c1"] and words ["x"], unless "x" is already a channel name.
				if (chnid.startsWith("zzzzzz")) {
					// if chnid starts with zzzzzz, we add the name of the tag
					name = tag.name;
					if (!containsTagName(name)) {
						// Names are not de-duplicated here, unlike ids.
						names.add(name);
					}
				} else {
					// otherwise we add the channel id once
					if (!containsTagName(tag.name)) {
						// A linear scan keeps each id in chns only once, preserving the order of
						// first selection.
						boolean found = false;
						for (int j = 0; j < chnls.size(); j++) {
							if (((String) (chnls.get(j)))
									.equals(chnid)) {
								found = true;
								break;
							}
						}
						if (!found)
							chnls.add(chnid);
					}
				}
			}
		}

		String chns[] = new String[chnls.size()];
		String words[] = new String[names.size()];

		for (int i = 0; i < chnls.size(); i++) {
			chns[i] = (String) chnls.get(i);
		}

		for (int i = 0; i < names.size(); i++) {
			words[i] = (String) names.get(i);
		}

		// When every selected channel is already in the channel data, there is nothing to send and
		// the screen goes back.
		if (chns.length + words.length < 1) {
			onBackPressed();
			return;
		}
		showProgress(true);
		CreateChannelApi request = new CreateChannelApi(callback);
		request.setChannelIdsAndWords(chns, words);
		trackCallback(request);
		request.execute();
		
		// Logged right after the request starts, not on its reply, and only the ids are logged,
		// not the words.
		new UserActionEvent().bookMultiChannel(this, chns, null, "searchChnlForKeyword");
		return;
	}

	/**
	 * A static accessor that lets helper classes read a given activity's nightMode.
	 */
	public static boolean isNightMode(SearchChannelActivity activity) {
		return activity.nightMode;
	}

	public void showProgress(boolean visible) {
		if (visible == true) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		} else {
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
