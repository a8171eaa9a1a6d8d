/*
 * Lets the user pick a Weibo friend to mention and returns "@name " to the caller. onCreate starts
 * a FetchWeiboFriendsTask, and its onFriendsLoaded callback stores the list and refreshes the
 * adapter. Touching a side-bar letter shows that letter in an overlay, hides it again through the
 * handler, and jumps to the first friend whose pinyin starts with it. Analytics sessions are
 * split: the Flurry session follows start/stop and the tracker session follows resume/pause.
 */
package com.wellatro.financing.ui.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.ListViewSideBar;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.FetchWeiboFriendsTask;
import unnamed.FriendsLoadCallback;
import unnamed.HideProgressRunnable;
import unnamed.OnTouchingLetterChangedListener;
import unnamed.WeiboFriendsAdapter;
import unnamed.WeiboFriendsPickerHandler;
import unnamed.WeiboUserInfo;

public class WeiboFriendsPickerActivity extends Activity implements AdapterView.OnItemClickListener, FriendsLoadCallback, OnTouchingLetterChangedListener {

    private WeiboFriendsAdapter adapter;
    private ListView listView;
    private ArrayList friends = null;
    private ListViewSideBar sideBar;
    private TextView letterView;
    private ProgressBar progressBar = null;
    FetchWeiboFriendsTask loadTask = null;

    private static final String TAG = WeiboFriendsPickerActivity.class.getName();

    /**
     * Static accessors give outside helper classes read access to the private letter view and
     * friends list.
     */
    public static TextView getLetterView(WeiboFriendsPickerActivity activity) {
        return activity.letterView;
    }

    public static ArrayList getFriends(WeiboFriendsPickerActivity activity) {
        return activity.friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_friends_picker_layout);

        listView = (ListView) findViewById(R.id.listview);
        sideBar = (ListViewSideBar) findViewById(R.id.sideBar);
        letterView = (TextView) findViewById(R.id.tvLetter);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        listView.setTextFilterEnabled(true);
        letterView.setVisibility(View.INVISIBLE);

        // A non-forced load leaves the progress bar in its layout state; only a forced refresh
        // shows it.
        loadFriends(false);

        adapter = new WeiboFriendsAdapter(this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    private void loadFriends(boolean force) {
        // The progress bar shown here is hidden again in onFriendsLoaded.
        if (force) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadTask = new FetchWeiboFriendsTask(force, this);
        loadTask.execute();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        // The row's tag carries the mention text. If the tag is null or empty, the friend's name
        // at this index is used instead, e.g. "@abc ". The trailing space separates the mention
        // from the text that follows.
        String pinyin = (String) view.getTag();

        String at;
        if (TextUtils.isEmpty(pinyin)) {
            at = "@" + ((WeiboUserInfo) friends.get(index)).name + " ";
        } else {
            at = "@" + pinyin + " ";
        }

        Intent intent = new Intent();
        intent.putExtra("at", at);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.startSession(this, Analytics.FLURRY_ONLY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this, Analytics.FLURRY_ONLY);
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        Log.i(TAG, "index:" + letter);
        letterView.setText(letter);
        letterView.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting a new one keeps the letter visible until 1000
        // ms after the last touch.
        handler.removeCallbacks(hideLetterRunnable);
        handler.postDelayed(hideLetterRunnable, 1000);
        if (findFriendPosition(letter) >= 0) {
            int pos = findFriendPosition(letter);
            listView.setSelection(pos);

        }
    }

    /**
     * Click handler for a forced reload, which shows the progress bar.
     */
    public void onRefresh(View view) {
        loadFriends(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.startSession(this, Analytics.TRACKER_ONLY);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.endSession(this, Analytics.TRACKER_ONLY);
    }

    @Override
    public void onFriendsLoaded(ArrayList friends) {
        progressBar.setVisibility(View.GONE);
        this.friends = friends;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first friend whose pinyin starts with the given prefix, or -1 when
     * nothing matches or no list is loaded.
     */
    public int findFriendPosition(String pinyin) {
        if (friends == null) {
            return -1;
        }

        for (int i = 0; i < friends.size(); i++) {
            WeiboUserInfo userInfo = (WeiboUserInfo) friends.get(i);
            if (userInfo.pinyin.startsWith(pinyin)) {
                return i;
            }
        }
        return -1;
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Both are created as field initializers, before onCreate, so they exist before any side-bar
     * touch.
     */
    private HideProgressRunnable hideLetterRunnable = new HideProgressRunnable(this);

    private Handler handler = new WeiboFriendsPickerHandler(this);

    @Override
    public void onBackPressed() {
        // Clearing the callback keeps a task that finishes later from calling onFriendsLoaded on
        // this finishing screen. RESULT_CANCELED is set before super finishes the activity.
        if (loadTask != null) {
            loadTask.setCallback(null);
        }
        this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

}
