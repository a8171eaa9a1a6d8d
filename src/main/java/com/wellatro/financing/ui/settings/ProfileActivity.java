/*
 * Shows the user's profile screen: a news list whose header switches between a guest view and a
 * logged-in view with nickname and round avatar. Login, registration and Weibo binding are
 * launched for a result with request codes 100, 200 and 300, and onActivityResult reacts to each
 * one only on RESULT_OK. Flags in the AppState singleton (refreshState, liked, loginChanged) carry
 * state between this screen and others. onCreate clears the first two, and onResume reads them to
 * decide whether to reload the list. Signing off clears app-wide state and finishes with
 * RESULT_OK.
 */
package com.wellatro.financing.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.weibo.BindWeiboActivity;
import com.wellatro.financing.ui.widgets.NewsListView;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.io.File;
import java.util.UUID;

import unnamed.AppState;
import unnamed.Analytics;
import unnamed.FileUtils;
import unnamed.ImageUtils;
import unnamed.NewsListActionCallback;
import unnamed.Prefs;
import unnamed.ProfileLikeCountUpdater;
import unnamed.SwipeListener;
import unnamed.TaskDispatcher;
import unnamed.DeviceInfo;
import unnamed.UserActionEvent;
import unnamed.UserInfo;

public class ProfileActivity extends HipuBaseActivity implements NewsListActionCallback, SwipeListener
{
  NewsListView newsList = null;
  View unloginHeader = null;
  View loginHeader = null;
  public TextView likeCountView = null;
  TextView emptyView = null;

  /**
   * Builds the header first, so it is already in the refreshable ListView when the list gets its
   * parameters, then registers this activity as the list's NewsListActionCallback.
   */
  private void initNewsList()
  {
    Bundle params = new Bundle();
    initHeaderView();
    newsList.setParams(9, params);
    newsList.setStatusListener(this);
  }

  /**
   * Inflates the day or night header according to app.nightMode and adds it to the list. Any
   * exception thrown along the way is caught and ignored, which leaves the list without a header.
   */
  private void initHeaderView()
  {
    LayoutInflater layoutInflater;
    try
    {
      layoutInflater = LayoutInflater.from(this);
      int resId = R.layout.user_profile_header;
      if(app.nightMode)
        resId = R.layout.user_profile_header_night;

      View headerView = layoutInflater.inflate(resId, null);
      unloginHeader = headerView.findViewById(R.id.unlogin_header);
      loginHeader = headerView.findViewById(R.id.login_header);

      // A null username, like a guest name, leaves the header visibilities as the layout sets
      // them.
      UserInfo user = AppState.getInstance().getUserInfo();

      // user names starting with "HG_" belong to guest accounts
      if (user.username != null && !user.username.startsWith("HG_"))
      {
        unloginHeader.setVisibility(View.GONE);
        loginHeader.setVisibility(View.VISIBLE);
        updateUserInfo();
      }
      likeCountView = ((TextView) headerView.findViewById(R.id.txtLikeCount));

      ListView lv = newsList.getRefreshableView();
      lv.setHeaderDividersEnabled(false);
      lv.addHeaderView(headerView);
      return;
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Fills the logged-in header from AppState: the nickname when it is non-null, and an avatar
   * decoded from the local file that FileUtils maps profileUrl to. A missing file or a null decode
   * returns with the image unchanged; a good bitmap is shown rounded.
   */
  private void updateUserInfo()
  {
    UserInfo userInfo = AppState.getInstance().getUserInfo();
    TextView nameView = (TextView) loginHeader.findViewById(R.id.txtName);
    ImageView imgProfile = (ImageView) loginHeader.findViewById(R.id.imgProfile);
    if (userInfo.nickname != null)
    {
      nameView.setText(userInfo.nickname);
    }
    if (!TextUtils.isEmpty(userInfo.profileUrl))
    {
      String avatarFileName = FileUtils.getLocalPath(userInfo.profileUrl, 0);
      File avatarFile = new File(avatarFileName);
      Bitmap bitmap = null;
      try
      {
        if (avatarFile.exists())
        {
          bitmap = BitmapFactory.decodeFile(avatarFileName);
        }
        if (bitmap == null)
        {
          return;
        }
      }
      catch (Exception ex)
      {
        // A cached file that throws while decoding is deleted, so it is not decoded again on the
        // next visit.
        avatarFile.delete();
        return;
      }
      imgProfile.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
    }
  }

  @Override
  public void onSwipeRight()
  {
    onBackPressed();
  }

  @Override
  public void showText(String text)
  {
    
  }

  @Override
  public void onSwipeLeft()
  {
  }

  @Override
  public void showEmptyTip(boolean show)
  {
    // Hiding the tip also makes the list focusable in touch mode; showing it leaves focus settings
    // alone.
    if (show)
    {
      emptyView.setVisibility(View.VISIBLE);
    }
    else
    {
      emptyView.setVisibility(View.GONE);
      this.newsList.setFocusableInTouchMode(true);
    }
  }

  @Override
  public void showLoading(boolean show)
  {
    // Posts a ProfileLikeCountUpdater built on this activity to the UI thread on every call,
    // whichever value show has.
    runOnUiThread(new ProfileLikeCountUpdater(this));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes match the launches below: 100 from onLogin, 200 from onRegister, 300 from
    // onBindWeibo. Other codes, and any result other than RESULT_OK, do nothing.
    switch (requestCode)
    {
    default:
      break;
    case 100:
      if (resultCode != RESULT_OK)
      {
        break;
      }
      // A successful login sets the application's debugMode flag, cancels every dispatched task
      // and leaves this screen.
      HipuApplication.getInstance().debugMode = true;
      TaskDispatcher.getInstance().cancelAll();
      onBackPressed();
      break;
    case 200:
      if (resultCode != RESULT_OK)
      {
        break;
      }
      // After registering, the header flips to the logged-in view in place and is refilled from
      // AppState, without leaving the screen.
      this.unloginHeader.setVisibility(View.GONE);
      this.loginHeader.setVisibility(View.VISIBLE);
      updateUserInfo();
      break;
    case 300:
      if (resultCode != RESULT_OK)
      {
        break;
      }
      // The binding result branches on debugMode, which is set by a successful login. With it set,
      // tasks are cancelled and AppState is cleared; without it, only loginChanged is raised.
      if (HipuApplication.getInstance().debugMode)
      {
        TaskDispatcher.getInstance().cancelAll();
        AppState.getInstance().clearState();
      }
      else
      {
        AppState.getInstance().loginChanged = true;
      }
      onBackPressed();
    }
  }

  public void onBack(View view)
  {
    onBackPressed();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // The exit uses 0, meaning no enter animation for the screen coming back, while this one
    // slides out to the right.
    overridePendingTransition(0, R.anim.slide_out_right);
  }

  /**
   * Each launch gets a fresh random UUID that is both registered through
   * HipuApplication.navigateTo and sent as the "uuid" extra; the result comes back under request
   * code 300.
   */
  public void onBindWeibo(View view)
  {
    Intent intent = new Intent(this, BindWeiboActivity.class);
    intent.putExtra("purpose", 0);
    String uuid = UUID.randomUUID().toString();
    HipuApplication.getInstance().navigateTo(uuid);
    intent.putExtra("uuid", uuid);
    startActivityForResult(intent, 300);
    overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    Analytics.logEvent(this, "guestBindToWeibo");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Both flags start cleared, so the first onResume returns without calling refreshData.
    AppState.getInstance().refreshState = 0;
    AppState.getInstance().liked = false;
    applyTheme();
    if(app.nightMode)
      setContentView(R.layout.user_profile_layout_night);
    else
      setContentView(R.layout.user_profile_layout);
    ((SwipableVerticalLinearLayout) findViewById(R.id.container)).setOnSwipingListener(this);
    this.emptyView = ((TextView) findViewById(R.id.emptyView));
    this.newsList = ((NewsListView) findViewById(R.id.listView1));
    initNewsList();
  }

  public void onLogin(View view)
  {
    Intent intent = new Intent(this, LoginActivity.class);
    String uuid = UUID.randomUUID().toString();
    HipuApplication.getInstance().navigateTo(uuid);
    intent.putExtra("uuid", uuid);
    startActivityForResult(intent, 100);
  }

  public void onRegister(View view)
  {
    Intent intent = new Intent(this, RegisterActivity.class);
    intent.putExtra("from", "Profile");
    String uuid = UUID.randomUUID().toString();
    HipuApplication.getInstance().navigateTo(uuid);
    intent.putExtra("uuid", uuid);
    startActivityForResult(intent, 200);
    Analytics.logEvent(this, "guestRegist");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The list reloads when refreshState is positive or liked is true. For example, refreshState 0
    // with liked false returns early, while refreshState 1 reloads. Afterwards refreshState
    // becomes -1 and liked false, so a later resume skips the reload unless they are set again.
    if (AppState.getInstance().refreshState <= 0)
    {
      if (!AppState.getInstance().liked)
        return;
    }
    AppState.getInstance().refreshState = -1;
    AppState.getInstance().liked = false;
    this.newsList.refreshData();
  }

  /**
   * Resets login and cached data across the app, cancels pending tasks and finishes with
   * RESULT_OK. The sign-off event still runs after finish(), because finish only schedules the
   * activity's end.
   */
  public void onSignOff(View view)
  {
    AppState.getInstance().clearAllNews();
    AppState.reset();
    Prefs.putBoolean("login_finished", false);
    DeviceInfo.resetState();
    HipuApplication.getInstance().setLoaded(true);
    TaskDispatcher.getInstance().cancelAll();
    setResult(RESULT_OK);
    finish();
    new UserActionEvent().signOff(this);
  }
}
