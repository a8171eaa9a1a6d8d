/*
 * Shows the signed-in account's name and avatar, then waits for guide data before moving on to
 * channel selection. onCreate calls loadUserInfo, which starts the avatar load, queues a
 * recommend-channels request with the shared callback and posts a check 3 seconds later.
 * tryProceed then goes on, retries or gives up, based on followReady and retryCount; this class
 * only reads those two public fields. To go on, it may follow an account and then opens
 * UserGuideAddChannelActivity with request 101. It passes that activity's result code back to its
 * own caller before finishing.
 */
package com.wellatro.financing.ui.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.io.File;

import unnamed.AppState;
import unnamed.FollowAccountApi;
import unnamed.GuideWeiboTagsCallback;
import unnamed.GuideWeiboTagsRunnable;
import unnamed.ImageDownloadTask;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.ImageUtils;
import unnamed.FileUtils;
import unnamed.RecommendChannelsApi;
import unnamed.TaskListener;
import unnamed.UserInfo;

public class GuideWeiboTagsActivity extends HipuBaseActivity {

    /**
     * Toggled by onFollowWellatro. This flag is only used to switch the button icon.
     */
    boolean following = true;

    public boolean followReady = false;

    boolean leaving = false;

    boolean backPressed = false;

    ImageView iconView = null;

    String weiboUid = null;

    String weiboToken = null;

    String weiboName = null;

    public String avatarPath = null;

    public String avatarUrl = null;

    /**
     * Read only by tryProceed; once it is zero or below, the next check shows an error and
     * finishes.
     */
    public int retryCount = 4;

    Handler handler = new Handler();

    public int maxRetries = 5;

    TaskListener callback = new GuideWeiboTagsCallback(this);

    public static void tryProceed(GuideWeiboTagsActivity activity) {
        activity.tryProceed();
    }

    public static boolean loadAvatar(GuideWeiboTagsActivity activity, String path) {
        return activity.loadAvatar(path);
    }

    public static void fetchAvatar(GuideWeiboTagsActivity activity) {
        activity.fetchAvatar();
    }

    public static void requestGuideData(GuideWeiboTagsActivity activity) {
        activity.requestGuideData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        showImageSetting = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_weibo_tags_layout);

        iconView = (ImageView) findViewById(R.id.imgWeiboIcon);

        loadUserInfo();
    }

    /**
     * Returns false when the file is absent, cannot be decoded, or decoding throws; only a decoded
     * bitmap is rounded and shown.
     */
    private boolean loadAvatar(String path) {
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return false;
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (bitmap == null) {
                return false;
            } else {
                Bitmap roundBitmap = ImageUtils.toRoundedBitmap(bitmap);
                iconView.setImageBitmap(roundBitmap);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void loadUserInfo() {

        UserInfo user = AppState.getInstance().getAccount();

        // The third-party uid and token feed the fallback avatar URL and the follow request.
        this.weiboUid = user.thirdPartyUid;
        this.weiboToken = user.token;
        this.weiboName = user.nickname;
        this.avatarUrl = user.profileUrl;

        TextView nameText = (TextView) findViewById(R.id.txtWeiboName);
        nameText.setText(this.weiboName);

        fetchAvatar();
        requestGuideData();
        scheduleTryNext();
    }

    private void scheduleTryNext() {
        handler.postDelayed(new GuideWeiboTagsRunnable(this), 3000);
    }

    /**
     * backPressed ends the chain, so no later check opens the next screen after the user has left.
     */
    private void tryProceed() {
        if (backPressed) {
            return;
        }

        if (followReady) {
            // The account is followed only while the user leaves the follow button on.
            if (following) {
                followWeibo();
            }
            goToChannels();
        } else {
            // Each failed check posts a new one 3 seconds later, so the wait lasts as long as
            // followReady stays false and retryCount stays positive.
            if (retryCount <= 0) {
                Toast.makeText(this, R.string.communication_error, Toast.LENGTH_LONG).show();
                this.finish();
            } else {
                scheduleTryNext();
            }
        }
    }

    private void fetchAvatar() {
        if (!TextUtils.isEmpty(this.avatarUrl)) {
            // String.replace swaps every "/50/" segment, so a profile URL with that size segment
            // asks for the 180 size instead.
            this.avatarUrl = this.avatarUrl.replace("/50/", "/180/");
        } else {
            String pre = "http://tp";

            int uid = 0;
            try {
                // A uid that is null, not numeric, or beyond int range throws here and leaves uid
                // at 0.
                uid = Integer.valueOf(weiboUid).intValue();
            } catch (Exception e) {
            }

            // The host number is uid mod 4 plus 1: uid 10 gives 3, and the fallback uid 0 gives 1.
            this.avatarUrl = pre + (uid % 4 + 1) + ".sinaimg.cn/" + weiboUid + "/180/0/1";
        }

        avatarPath = FileUtils.getLocalPath(avatarUrl, 0);

        // The local copy is tried first; a download is queued only when it is missing or
        // unreadable, with callback as its listener.
        if (!loadAvatar(avatarPath)) {
            ImageRequest request = new ImageRequest(this.avatarUrl, 0);
            ImageDownloadTask task = new ImageDownloadTask(this.callback);
            task.load(request, true);
            // The request keeps a link back to its task before the loader queue takes it.
            request.task = task;
            ImageLoader.getInstance().enqueue(request);
            ImageLoader.getInstance().resumeDownloads();
        }
    }

    private void requestGuideData() {
        RecommendChannelsApi recommend = new RecommendChannelsApi(this.callback, 2, "user_guide");
        this.trackCallback(recommend);
        recommend.addToDispatcher();
    }

    private void goToChannels() {
        Intent intent = new Intent(GuideWeiboTagsActivity.this, UserGuideAddChannelActivity.class);

        startActivityForResult(intent, 101);

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        // Set after the next screen starts, so onResume finishes this activity if the user comes
        // back to it.
        leaving = true;

    }

    private void followWeibo() {
        // Created with no listener; goToChannels runs right after and does not wait for its
        // result.
        FollowAccountApi followAccount = new FollowAccountApi(null);
        followAccount.followAccount(this.weiboToken, "示例账号", 0);
    }

    public void onFollowWellatro(View view) {
        following = !following;

        TextView textView = (TextView) view;
        if (following) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.added_weibo, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_weibo, 0, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 forwards the result code; any other request finishes without setting
        // one.
        if (requestCode == 101) {
            setResult(resultCode);
            this.finish();
        } else {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, so a check still pending on the handler sees it and stops.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (leaving) {
            this.finish();
        }
    }
}
