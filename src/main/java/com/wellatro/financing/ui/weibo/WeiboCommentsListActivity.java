/*
 * Shows the Weibo comments for one document and lets the user add a comment. onCreate picks the
 * day or night layout, reads the docid, comment_count and shareData extras, binds the views and
 * adapter, and then calls fetchComments. The request's listener comes back through the static
 * bridges: dispatchCommentsResult feeds handleCommentsResult, which replaces the public comments
 * list. Adding a comment needs a third-party token in slot 0. Without one, BindWeiboActivity runs
 * first (request 110), and onActivityResult then opens AddWeiboCommentActivity (request 111). A
 * right swipe closes the screen.
 */
package com.wellatro.financing.ui.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.util.LinkedList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.AppState;
import unnamed.SwipeListener;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.WeiboCommentsAdapter;
import unnamed.WeiboCommentsListener;
import unnamed.WeiboCommentsRequest;

public class WeiboCommentsListActivity extends HipuBaseActivity implements SwipeListener {
    public LinkedList comments = null;
    ListView listView = null;
    TextView titleView = null;
    public View loadingView = null;
    TextView emptyTextView = null;
    ImageView emptyImageView = null;
    View emptyTipView = null;
    View commentTipView = null;
    String docId = null;
    int commentCount = 0;
    String shareData = null;
    private BaseAdapter adapter = new WeiboCommentsAdapter(this);

    TaskListener commentsCallback = new WeiboCommentsListener(this);

    /**
     * Static entry point that lets the listener object reach the private handleCommentsResult.
     */
    public static void dispatchCommentsResult(WeiboCommentsListActivity self, WeiboCommentsRequest request) {
        self.handleCommentsResult(request);
    }

    /**
     * Drops the tracking of a finished request, whatever its result; no error view is shown.
     */
    public static void untrackRequest(WeiboCommentsListActivity self, Task request) {
        self.untrackCallback(request);
    }

    /**
     * Only result code 0 counts as success, and the whole list is replaced rather than merged. A
     * null or empty list shows both the empty tip and the comment tip. A failure shows only the
     * empty tip, with the fetch-failed text.
     */
    private void handleCommentsResult(WeiboCommentsRequest request) {
        if (request.getResult().getCode() == 0) {
            comments = request.getComments();
            if (comments != null && comments.size() > 0) {
                this.adapter.notifyDataSetChanged();
            } else {
                emptyTipView.setVisibility(View.VISIBLE);
                commentTipView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyTextView.setText(R.string.fetch_comments_failed);
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    private void fetchComments() {
        // The request is tracked before it is dispatched, so it is already tracked when a result
        // arrives; untrackRequest undoes this. The loading view is made visible only after
        // dispatch.
        WeiboCommentsRequest request = new WeiboCommentsRequest(commentsCallback);
        trackCallback(request);
        request.setDocId(this.docId);
        request.dispatch();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSwipeRight() {
        // The exit plays the slide-out-right animation, and the next screen gets no entering
        // animation (0).
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        // Night mode is read once, here, so toggling it later does not change this already created
        // screen.
        if (HipuApplication.getInstance().nightMode) {
            setContentView(R.layout.weibo_comment_list_layout_night);
        } else {
            setContentView(R.layout.weibo_comment_list_layout);
        }
        // The root view must be a SwipableVerticalLinearLayout, otherwise this cast throws; this
        // activity receives its swipe callbacks.
        SwipableVerticalLinearLayout root = (SwipableVerticalLinearLayout) findViewById(R.id.rootView);
        root.setOnSwipingListener(this);

        docId = getIntent().getStringExtra("docid");
        commentCount = getIntent().getIntExtra("comment_count", 0);
        shareData = getIntent().getStringExtra("shareData");

        listView = (ListView) findViewById(R.id.listview);
        titleView = (TextView) findViewById(R.id.txtTitle);
        loadingView = findViewById(R.id.loadingAnimation);
        emptyTextView = (TextView) findViewById(R.id.txtEmpty);
        emptyImageView = (ImageView) findViewById(R.id.imgEmpty);
        emptyTipView = findViewById(R.id.emptyTip);
        commentTipView = findViewById(R.id.imgCommentTip);

        titleView.setText(getString(R.string.weibo_comment_view_title));
        listView.setAdapter(adapter);

        // Runs last because it needs docId and loadingView, which are assigned above.
        fetchComments();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Request code 110: bind a Weibo account; 111: add a comment
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only an OK result from the bind screen (110) acts here. The token is checked again, and
        // if it is still missing nothing happens. Results from the add-comment screen (111) do not
        // trigger a new fetch.
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                Object binding = AppState.getInstance().getAccount().findThirdPartyToken(0);
                if (binding != null) {
                    Intent intent = new Intent(WeiboCommentsListActivity.this, AddWeiboCommentActivity.class);
                    intent.putExtra("shareData", shareData);
                    // Each navigation gets a fresh UUID, which is registered with navigateTo and
                    // passed along as the "uuid" extra.
                    String uuid = UUID.randomUUID().toString();
                    HipuApplication.getInstance().navigateTo(uuid);
                    intent.putExtra("uuid", uuid);
                    startActivityForResult(intent, 111);
                }
            }
        }
    }

    /**
     * Click handler; it logs the "addComment" event first and then chooses the bind screen or the
     * add-comment screen based on token slot 0.
     */
    public void onAddComment(View v) {
        Analytics.logEvent(this, "addComment");
        Object binding = AppState.getInstance().getAccount().findThirdPartyToken(0);
        if (binding == null) {
            Intent intent = new Intent(WeiboCommentsListActivity.this, BindWeiboActivity.class);
            intent.putExtra("from", "WeiboCommentListView");
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            startActivityForResult(intent, 110);
        } else {
            Intent intent = new Intent(WeiboCommentsListActivity.this, AddWeiboCommentActivity.class);
            intent.putExtra("shareData", shareData);
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            startActivityForResult(intent, 111);
        }
    }

    public void onBack(View v) {
        finish();
    }
}
