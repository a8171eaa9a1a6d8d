/*
 * Runs the first-launch guide: a two-image slideshow plays while the user picks Weibo sign-in,
 * email sign-in or guest entry. Each choice starts another screen for a result: LoginActivity 400,
 * UserGuideRolesActivity 500, GuideWeiboTagsActivity 600, and Weibo SSO on its own code.
 * onActivityResult routes successful results to finishGuide, which either opens the home screen or
 * just closes. The relogin flag from the starting intent changes that last step: home is then
 * reopened only when the signed-in user differs from the user recorded in the application. Static
 * wrappers make private steps such as loginAccount and openWeiboTags reachable from outside the
 * class.
 */
package com.wellatro.financing.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.settings.LoginActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.AccountLoginTask;
import unnamed.Analytics;
import unnamed.AppEvent;
import unnamed.AppState;
import unnamed.GuideViewFactory;
import unnamed.Prefs;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.UserActionEvent;
import unnamed.UserGuideLoginCallback;
import unnamed.UserGuideRunnable;
import unnamed.UserGuideWeiboAuthListener;
import unnamed.UserInfo;

public class UserGuideActivity extends HipuBaseActivity {
    private static final String TAG = UserGuideActivity.class.getName();

    /**
     * Read from the launch intent and again from any new intent; it selects the relogin branch of
     * finishGuide.
     */
    boolean relogin = false;

    ImageSwitcher imageSwitcher = null;

    public ProgressBar progressBar = null;

    public LinearLayout weiboButton = null;

    /**
     * Set in onPause and cleared in onResume; flipGuideImage checks it so that no flip runs while
     * the activity is hidden.
     */
    boolean paused = false;

    /** The pending image flip, removed on pause so that a resume starts the only chain. */
    final Runnable flipTask = new UserGuideRunnable(this);

    /**
     * Tracks which of the two images is showing; flipGuideImage inverts it first, so the first
     * flip shows image 2.
     */
    boolean showFirstImage = true;

    SsoHandler ssoHandler = null;

    /**
     * loginAccount sends these three values as the other account's credentials.
     */
    public String weiboUid = null;

    public String weiboToken = null;

    public long expireTime = 0;

    /**
     * Reset to 6 on every tap of the Weibo button.
     */
    public int maxAttempts = 6;

    WeiboAuthListener authListener = new UserGuideWeiboAuthListener(this);

    TaskListener requestCallback = new UserGuideLoginCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showImageSetting = false;
        super.onCreate(savedInstanceState);
        relogin = getIntent().getBooleanExtra("relogin", false);

        setContentView(R.layout.guide_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        weiboButton = (LinearLayout) findViewById(R.id.btnWeibo);

        setupImageSwitcher();
        Analytics.logEvent(this, "enterUserGuidePage");
    }

    private void setupImageSwitcher() {
        this.imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
        this.imageSwitcher.setFactory(new GuideViewFactory(this));
        this.imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        this.imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        // Image 1 shows at once; the first switch comes 3 seconds after the first onResume.
        this.imageSwitcher.setImageResource(R.drawable.guide_image_1);
    }

    private void scheduleImageFlip() {
        if (this.imageSwitcher != null) {
            // The flip is posted on the switcher itself, so removeCallbacks on the same view in
            // onPause can cancel it.
            this.imageSwitcher.postDelayed(flipTask, 3000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent is not updated here, so the relogin flag is the only value taken from the new
        // intent.
        relogin = intent.getBooleanExtra("relogin", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (this.imageSwitcher != null) {
            this.imageSwitcher.removeCallbacks(flipTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Each resume posts a new flip; onPause removed the pending one, so the chain does not
        // multiply.
        scheduleImageFlip();
    }

    private void loginWeibo() {
        try {
            // Any failure in this block, including a missing SSO class, is caught and ignored, so
            // the tap then does nothing more.
            Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.app.example/android/bind");

            // throws if the Weibo SSO library is not available
            Class.forName("com.weibo.sdk.android.sso.SsoHandler");
            ssoHandler = new SsoHandler(this, weibo);
            this.ssoHandler.authorize(authListener);
        } catch (Exception e) {

        }
    }

    private void loginAccount() {
        AccountLoginTask task = new AccountLoginTask(this.requestCallback);
        task.setOtherAccount(weiboUid, weiboToken, expireTime, 0);

        // The task is tracked before dispatch; handleLoginResult untracks it when it is given the
        // same task.
        trackCallback(task);

        task.addToDispatcher();
    }

    private void enterMainActivity() {
        Prefs.putBoolean("login_finished", true);

        Intent intent = new Intent(UserGuideActivity.this, SidebarHomeActivity.class);
        // The same uuid string goes to navigateTo and into the intent under "uuid"; onHipuLogin
        // and onNoAccount do the same.
        String uuid = UUID.randomUUID().toString();

        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);

        startActivity(intent);

        finish();
    }

    /**
     * Without relogin, loginDone picks the home screen or a plain close. With relogin, an
     * application userId of 7 and an account userId of 9 resets the id to -1, refreshes state and
     * reopens home; 7 and 7, or an application id of -1, only finishes.
     */
    private void finishGuide(boolean loginDone) {
        if (!relogin) {
            if (loginDone) {
                enterMainActivity();
            } else {
                finish();
            }
        } else {
            if (HipuApplication.getInstance().userId != -1) {
                if (AppState.getInstance().getAccount().userId != HipuApplication.getInstance().userId) {
                    HipuApplication.getInstance().userId = -1;

                    AppState.getInstance().refresh(false);

                    Prefs.putBoolean("login_finished", true);

                    Intent intent = new Intent(this, SidebarHomeActivity.class);
                    // CLEAR_TOP brings an existing home activity forward and removes the
                    // activities above it, instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

                }
            }

            finish();
        }
    }

    private void openWeiboTags() {
        Intent intent = new Intent(UserGuideActivity.this, GuideWeiboTagsActivity.class);
        startActivityForResult(intent, 600);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the Weibo SSO authorization
        if (requestCode == 32973) {
            // The spinner and button are restored for any outcome, but only RESULT_OK hands the
            // data to the SSO handler.
            this.progressBar.setVisibility(View.GONE);
            this.weiboButton.setEnabled(true);

            if (resultCode == RESULT_OK) {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        } else {
            // Results other than RESULT_OK leave the guide open.
            if (resultCode == RESULT_OK) {
                if (400 == requestCode) {
                    if (Analytics.enableFlurry) {
                        String newUser = ((AppState.getInstance().newUser) ? "true" : "false");

                        HashMap<String, String> pairs = new HashMap<String, String>();
                        pairs.put("newUser", newUser);
                        Analytics.logEventWithMap(this, "wellatroLogin", pairs);
                    }

                    // A new user goes on to guest setup: onNoAccount starts the roles screen, this
                    // activity finishes, and the flag is cleared so it is acted on only once.
                    if (AppState.getInstance().newUser) {
                        onNoAccount(null);
                        finish();
                        AppState.getInstance().newUser = false;
                    } else {
                        finishGuide(true);
                    }
                }
                // Both of these pass false, so outside relogin they close the guide instead of
                // opening home.
                if (500 == requestCode) {
                    finishGuide(false);
                }
                if (600 == requestCode) {
                    finishGuide(false);
                }
            }
        }
    }

    public void onWeiboLogin(View view) {
        this.maxAttempts = 6;
        loginWeibo();
        new AppEvent().logPage(this, "weibo_login");
    }

    public void onHipuLogin(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("from", "Guide");
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        loginIntent.putExtra("uuid", uuid);
        startActivityForResult(loginIntent, 400);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        new AppEvent().logPage(this, "email_login");
    }

    /**
     * An account with accountType 2 is cleared and state refreshed before the roles screen opens;
     * a null account skips this step.
     */
    public void onNoAccount(View view) {

        UserInfo currentUser = AppState.getInstance().getAccount();
        if (currentUser != null) {
            if (currentUser.accountType == 2) {
                AppState.getInstance().setAccount(null);
                AppState.getInstance().refresh(false);
            }
        }

        Intent intent = new Intent(this, UserGuideRolesActivity.class);
        intent.putExtra("from", "Guide");
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        startActivityForResult(intent, 500);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        new AppEvent().logPage(this, "enter_as_guest");
    }

    public static String getTag() {
        return TAG;
    }

    public static void flipGuideImage(UserGuideActivity userGuideActivity) {
        userGuideActivity.flipGuideImage();
    }

    /**
     * paused is checked first to drop a flip that fires after a pause, and again before reposting,
     * so the chain stops.
     */
    private void flipGuideImage() {
        if (paused) {
            return;
        }

        showFirstImage = !showFirstImage;
        if (showFirstImage) {
            this.imageSwitcher.setImageResource(R.drawable.guide_image_1);
        } else {
            this.imageSwitcher.setImageResource(R.drawable.guide_image_2);
        }

        if (!paused) {
            scheduleImageFlip();
        }
    }

    /**
     * Only untracks the finished request; no other state changes.
     */
    public static void handleLoginResult(UserGuideActivity userGuideActivity, Task request) {
        userGuideActivity.untrackCallback(request);
    }

    public static void enterMainActivity(UserGuideActivity userGuideActivity) {
        userGuideActivity.enterMainActivity();
    }

    public static void loginAccount(UserGuideActivity userGuideActivity) {
        userGuideActivity.loginAccount();
    }

    public static void openWeiboTags(UserGuideActivity userGuideActivity) {
        userGuideActivity.openWeiboTags();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close event is logged after super, with the elapsed time taken from the application.
        new UserActionEvent().closeApp(this, HipuApplication.getInstance().takeElapsedTime(), "userGuidePage");
    }

}
