/*
 * Lets the user write a comment and posts it to Weibo, followed by shared text from the launching
 * intent. onSend checks the text, then posts the comment plus shareData as a new status through
 * AsyncWeiboRunner, and WeiboCommentRequestListener receives the outcome. Public static wrappers
 * let outside code reach the private result handlers. Those handlers post UI work with
 * runOnUiThread and log a user-action event. Request code 101 returns a mention from the friends
 * picker, and 102 returns from rebinding the account, after which the send is retried.
 */
package com.wellatro.financing.ui.weibo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.util.HashMap;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.AppState;
import unnamed.CommentErrorRunnable;
import unnamed.CommentFailureRunnable;
import unnamed.CommentRefreshRunnable;
import unnamed.CommentSuccessRunnable;
import unnamed.CommentTextWatcher;
import unnamed.Logger;
import unnamed.TextLengthUtil;
import unnamed.UserActionEvent;
import unnamed.UserInfo;
import unnamed.WeiboCommentRequestListener;

public class AddWeiboCommentActivity extends HipuBaseActivity {
    private static final String TAG = AddWeiboCommentActivity.class.getName();

    EditText commentEdit = null;
    public Button sendButton = null;
    public TextView leftCountView = null;
    public ProgressBar progressBar = null;
    String shareData = null;
    /**
     * A negative remainingLength blocks onSend; currentLength starts as the weibo length of
     * shareData.
     */
    public int remainingLength = 280;
    public int currentLength = 0;
    /**
     * Set by promptRebind, so a second expired-token callback opens no further bind screen.
     */
    boolean tokenExpired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_weibo_comment_layout);

        commentEdit = (EditText) findViewById(R.id.edtComment);
        sendButton = (Button) findViewById(R.id.btnSend);
        leftCountView = (TextView) findViewById(R.id.txt_left_count);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        shareData = getIntent().getStringExtra("shareData");
        currentLength = TextLengthUtil.weiboLength(shareData);

        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
    }

    public void onBack(View view) {
        finish();
    }

    public void onSelectPeople(View view) {
        Intent intent = new Intent(this, WeiboFriendsPickerActivity.class);
        final String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        this.startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String at = data.getStringExtra("at");
            // The returned mention is inserted at the cursor rather than appended to the end.
            int pos = commentEdit.getSelectionStart();
            commentEdit.getText().insert(pos, at);
        }

        // resend once the account has been bound again
        if (requestCode == 102 && resultCode == RESULT_OK) {
            onSend(null);
        }
    }

    /**
     * view is null when this is called from onActivityResult after a rebind.
     */
    public void onSend(View view) {
        String content = commentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.empty_comment, Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in order: empty text, over the length limit, then no account. The last one
        // returns without any message.
        if (remainingLength < 0) {
            Toast.makeText(this, R.string.weibo_length_limit, Toast.LENGTH_SHORT).show();
            return;
        }

        UserInfo userInfo = AppState.getInstance().getAccount();
        if (userInfo == null) {
            return;
        }

        // Disabled only after every check passes, so a rejected send leaves the button usable.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // The posted status is the user's text followed directly by shareData.
        content += shareData;
        WeiboCommentRequestListener listener = new WeiboCommentRequestListener(this);

        WeiboParameters params = new WeiboParameters();
        // Uses the token at index 0 of the account's third-party tokens.
        params.add("access_token", userInfo.findThirdPartyToken(0).accessToken);
        params.add("status", content);
        params.add("visible", "0");

        String url = "https://api.weibo.com/2/statuses/update.json";
        AsyncWeiboRunner.request(url, params, "POST", listener);

    }

    public static void reportResult(AddWeiboCommentActivity activity, boolean succ) {
        activity.reportResult(succ);
    }

    private void onNetworkError() {
        runOnUiThread(new CommentErrorRunnable(this));
        UserActionEvent event = new UserActionEvent();
        ContentValues cv = new ContentValues();
        cv.put("result", "network");
        event.logCustomEvent(this, "addWeiboComment", "addWeiboCommentPage", cv);
    }

    public static void onNetworkError(AddWeiboCommentActivity activity) {
        activity.onNetworkError();
    }

    public static void onSendSuccess(AddWeiboCommentActivity activity, String response) {
        activity.onSendSuccess(response);
    }

    private void onSendFailed(WeiboException e) {
        // Status code 21315 goes to CommentRefreshRunnable and is not logged. Any other code runs
        // CommentFailureRunnable and logs the result as fail.
        if (e.getStatusCode() == 21315) {
            runOnUiThread(new CommentRefreshRunnable(this));
        } else {
            runOnUiThread(new CommentFailureRunnable(this));
            e.printStackTrace();
            UserActionEvent event = new UserActionEvent();
            ContentValues cv = new ContentValues();
            cv.put("result", "fail");
            event.logCustomEvent(this, "addWeiboComment", "addWeiboCommentPage", cv);
        }
    }

    public static void onSendFailed(AddWeiboCommentActivity activity, WeiboException e) {
        activity.onSendFailed(e);
    }

    private void onSendSuccess(String response) {
        Logger.debug(TAG, "send weibo success, res:\n" + response);

        runOnUiThread(new CommentSuccessRunnable(this));
        UserActionEvent event = new UserActionEvent();
        ContentValues cv = new ContentValues();
        cv.put("result", "succ");
        event.logAction(this, "addWeiboComment", "addWeiboCommentPage");
    }

    /**
     * Records the outcome as the string "true" or "false" under the addComment event.
     */
    private void reportResult(boolean succ) {
        HashMap<String, String> flurryParam = new HashMap<String, String>();
        flurryParam.put("succ", succ ? "true" : "false");
        Analytics.logEventWithMap(this, "addComment", flurryParam);
    }

    public static void promptRebind(AddWeiboCommentActivity activity) {
        activity.promptRebind();
    }

    private void promptRebind() {
        // ask for a new binding only once
        if (!tokenExpired) {
            Toast.makeText(this, R.string.weibo_token_expire, Toast.LENGTH_SHORT).show();
            tokenExpired = true;
            Intent oAuthIntent = new Intent(this, BindWeiboActivity.class);
            oAuthIntent.putExtra("purpose", 1);
            this.startActivityForResult(oAuthIntent, 102);
        }
    }
}
