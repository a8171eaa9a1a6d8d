/*
 * Builds and drives the settings screen. It inflates a day or night layout, sends every clickable
 * row through one onClick dispatcher, and refreshes each row's shown state in onResume from
 * AppState, Prefs and the application object. Font size and image loading share one dialog flow,
 * in which settingType tells onItemClick what a list pick changes. Cache sizing and clearing run
 * through CacheSizeTask, which calls computeCacheSize and clearCache off the UI thread and shares
 * the cacheSizeMb field. Each screen it opens gets a fresh UUID, first registered through the
 * application's navigateTo.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.test.MainTestActivity;
import com.wellatro.financing.ui.HipuBaseFragmentActivity;
import com.wellatro.financing.ui.offline.OfflineDownloadActivity;
import com.wellatro.financing.ui.settings.AboutActivity;
import com.wellatro.financing.ui.settings.FeedbackActivity;
import com.wellatro.financing.ui.sidebar.SettingsActivity;
import com.wellatro.financing.ui.weibo.BindWeiboActivity;
import com.wellatro.financing.ui.widgets.FontSizeSelectListView;
import com.wellatro.financing.ui.widgets.ImageLoadSelectListView;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;
import com.wellatro.financing.util.ShareAppPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SettingsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeListener
{
    private static final String TAG = SettingsFragment.class.getName();

    /**
     * The selection dialog currently open; onItemClick dismisses it and sets this back to null.
     */
    AlertDialog dialog = null;
    /**
     * Set in onCreateView; the click handlers and CacheSizeTask use this reference, so none of
     * them may run before the view exists.
     */
    HipuBaseFragmentActivity activity = null;
    /**
     * Inflated root that every refresh method searches for its views; it is null until
     * onCreateView runs.
     */
    View rootView = null;
    /**
     * Cache size in whole megabytes, where -1 means not measured yet. computeCacheSize and
     * clearCache write it on the CacheSizeTask worker thread. refreshCacheSize and
     * CacheSizeUpdater read it on the UI thread.
     */
    long cacheSizeMb = -1;
    /**
     * Tells onItemClick which setting a pick applies to; each dialog opener sets it just before
     * showing its dialog.
     */
    SettingType settingType = SettingType.FONT_SIZE_SETTING;
    /**
     * Mirrors whether the user info holds a third-party token in slot 0; refreshWeiboBinding sets
     * it and onBindWeibo branches on it.
     */
    boolean weiboBound = false;

    @Override
    public void onSwipeRight()
    {
        getActivity().finish();
        // overridePendingTransition comes right after finish, so the closing activity slides out
        // to the right with no enter animation.
        getActivity().overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onSwipeLeft()
    {

    }

    public void onClearCacheClick(View view)
    {
        startClearCache();
    }

    public void onFontSizeClick(View view)
    {
        // Set before the dialog opens, so onItemClick treats the picked position as a font size
        // index.
        settingType = SettingType.FONT_SIZE_SETTING;
        FontSizeSelectListView fontSizeSelectListView;
        fontSizeSelectListView = new FontSizeSelectListView(activity);
        fontSizeSelectListView.setOnItemClickListener(this);
        dialog = (new AlertDialog.Builder(activity))
                .setView(fontSizeSelectListView)
                .setNeutralButton(R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * Every screen launcher here follows the same steps: a new random UUID is registered with the
     * application before the intent carries it as the uuid extra.
     */
    public void onFeedbackClick(View view)
    {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    public void onAboutClick(View view)
    {
        Intent intent = new Intent(activity, AboutActivity.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    public void onTestClick(View view)
    {
        Intent intent = new Intent(activity, MainTestActivity.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    /**
     * Swaps the update row's arrow for a spinner while a check runs and back afterwards; for
     * either argument exactly one of the two is visible.
     */
    private void showUpdateProgress(boolean show)
    {
        ProgressBar progressBar = (ProgressBar) rootView
                .findViewById(R.id.check_update_progress);
        ImageView arrowView = (ImageView) rootView
                .findViewById(R.id.check_update_arrow);
        if (show)
        {
            progressBar.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    UpdateCheckListener updateListener = new UpdateCheckListener()
    {
        @Override
        public void onFinished()
        {
            showUpdateProgress(false);
        }

        @Override
        public void onCancelled()
        {

        }
    };

    public void onUpdateCheckClick(View view)
    {
        showUpdateProgress(true);
        // The spinner is shown before the check starts, so a checker that calls onFinished right
        // away still ends with the arrow showing.
        new UpdateChecker(activity, updateListener, true).check();
    }

    public void onImageLoadClick(View view)
    {
        // Same dialog flow as font size; here onItemClick stores the picked position as
        // loadingImageMode.
        settingType = SettingType.IMAGE_LOAD_SETTING;
        ImageLoadSelectListView imageLoadSelectListView;
        imageLoadSelectListView = new ImageLoadSelectListView(activity);
        imageLoadSelectListView.setOnItemClickListener(this);
        dialog = (new AlertDialog.Builder(activity))
                .setView(imageLoadSelectListView)
                .setNeutralButton(R.string.cancel, null).create();
        dialog.show();
    }

    public void onPushToggleClick(View view)
    {
        // The in-memory flag is flipped first. The preference, the toggle icon, the request and
        // the analytics event then all read the same new value.
        AppState.getInstance().pushEnabled = !AppState.getInstance().pushEnabled;
        Prefs.putBoolean("enable_push", AppState.getInstance().pushEnabled);
        refreshPushToggle();
        // Created with a null listener, so this fragment handles no result of the request.
        EnablePushRequest req = new EnablePushRequest(null);
        req.setPushEnabled(AppState.getInstance().pushEnabled);
        req.dispatch();
        Analytics.logEventWithParam(getActivity(), "enablePush", "on",
                AppState.getInstance().pushEnabled ? "true" : "false");
    }

    /**
     * Links the share picker started in openRecommendShare to its result in onActivityResult.
     */
    private static final int REQ_CODE_SHARE = 102;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the share picker goes on; the picker returns the chosen app's
        // package and activity names as extras.
        if (requestCode == REQ_CODE_SHARE && resultCode == Activity.RESULT_OK)
        {
            if (data == null)
            {
                Logger.d(TAG, "user didn't pick any app for share");
                return;
            }

            String targetPackageName = data.getStringExtra("package");
            String targetActivityName = data.getStringExtra("activity");
            launchShareTarget(targetPackageName, targetActivityName);
        }
    }

    /**
     * Builds an explicit SEND intent for the app the user picked. It carries share text, subject
     * and title, plus the share image attached by file URI.
     */
    private void launchShareTarget(String targetPackageName, String targetActivityName)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");

        String shareAppendix = "\r\n\r\n" + getString(R.string.share_tip4)
                + "\r\n推荐你下载体验:http://app.example/download";
        String shareTitle = "给你推荐一个智能资讯应用 —— [" + getString(R.string.app_name) + "]";
        intent.putExtra(Intent.EXTRA_TEXT, shareAppendix);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TITLE, shareTitle);

        // Must run before the intent starts, so that the file the URI points to exists. It returns
        // at once if the file is already there.
        copyShareImage();

        // Points at the same file that copyShareImage writes, under the name SHARE_IMAGE_FILE.
        String localImagePath = "file:////sdcard//hipu//app_share.jpg";
        Uri uri = Uri.parse(localImagePath);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // setClassName makes the intent explicit, so only the picked app's activity receives it.
        intent.setClassName(targetPackageName, targetActivityName);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        // Any exception from starting the chosen app is caught here and the settings screen stays
        // as it is.
        try
        {
            getActivity().startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * When bound, sends an unbind request for token slot 0, and its result arrives in
     * weiboCallback. When not bound, opens the binding screen with the from extra set to Settings;
     * on return, onResume redraws the toggle.
     */
    public void onBindWeibo(View view)
    {
        if (weiboBound)
        {
            WeiboUnbindRequest req = new WeiboUnbindRequest(weiboCallback);
            req.unbind(0);
            req.dispatch();
        }
        else
        {
            Intent intent = new Intent(activity, BindWeiboActivity.class);
            intent.putExtra("from", "Settings");
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            startActivity(intent);
        }
    }

    /**
     * Acts only on WeiboUnbindRequest results. Both the task result and the response must succeed
     * before the local token is removed and saved and the toggle is redrawn. Either way, an unbind
     * event records whether it succeeded.
     */
    TaskListener weiboCallback = new TaskListener()
    {
        @Override
        public void onChildFinished(Task task)
        {

        }

        @Override
        public void onFinished(final Task task)
        {
            if (task instanceof WeiboUnbindRequest)
            {
                boolean success;
                if (((WeiboUnbindRequest) task).getResult().isSuccess()
                        && ((WeiboUnbindRequest) task).getResponse().isSuccess())
                {
                    success = true;
                    Toast.makeText(activity, R.string.operation_succ, Toast.LENGTH_SHORT).show();
                    UserInfo userInfo = AppState.getInstance().getUserInfo();
                    // The token leaves local state only after both checks pass, so a failed unbind
                    // keeps the toggle showing as bound.
                    userInfo.removeThirdPartyToken(0);
                    userInfo.save();
                    refreshWeiboBinding();
                }
                else
                {
                    Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT)
                             .show();
                    success = false;
                }
                new UserActionEvent().unbind3rdParty(getActivity(), success, "Sina");
            }
        }

        @Override
        public void onCancel()
        {

        }
    };

    /**
     * Single dispatcher for every view wired in bindClickListeners, chosen by view id; an id not
     * listed here does nothing.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.toggleWeibo)
        {
            onBindWeibo(v);
        }
        else if (id == R.id.clear_cache_container)
        {
            onClearCacheClick(v);
        }
        else if (id == R.id.btnFontSize)
        {
            onFontSizeClick(v);
        }
        else if (id == R.id.feedback)
        {
            onFeedbackClick(v);
        }
        else if (id == R.id.update_check)
        {
            onUpdateCheckClick(v);

        }
        else if (id == R.id.about)
        {
            onAboutClick(v);
        }
        else if (id == R.id.test)
        {
            onTestClick(v);
        }
        else if (id == R.id.btnLoadImage)
        {
            onImageLoadClick(v);
        }
        else if (id == R.id.togglePush)
        {
            onPushToggleClick(v);
        }
        else if (id == R.id.toggleNightMode)
        {
            toggleNightMode(v);
        }
        else if (id == R.id.offline_download)
        {
            openOfflineDownload();
        }
        else if (id == R.id.btnBack)
        {
            getActivity().finish();
        }
        else if (id == R.id.recommendUs)
        {
            openRecommendShare();
        }
        else if (id == R.id.toggleSummary)
        {
            toggleSummaryMode(v);
        }
    }

    /**
     * The layout is chosen from the application's nightMode flag only at inflate time, so
     * toggleNightMode has to rebuild the screen before a change shows. Both layouts need a
     * SwipableVerticalLinearLayout root for the cast below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (HipuBaseFragmentActivity) getActivity();
        if (HipuApplication.getInstance().nightMode)
        {
            rootView = inflater.inflate(R.layout.settings_layout_night, container, false);
        }
        else
        {
            rootView = inflater.inflate(R.layout.settings_layout, container, false);
        }
        ((SwipableVerticalLinearLayout) rootView).setOnSwipingListener(this);
        bindClickListeners();
        return rootView;
    }

    /**
     * Makes this fragment the click listener for each row. The test row is made visible and
     * clickable only when the application reports test UI mode.
     */
    private void bindClickListeners()
    {
        rootView.findViewById(R.id.btnBack).setOnClickListener(this);
        rootView.findViewById(R.id.toggleWeibo).setOnClickListener(this);
        rootView.findViewById(R.id.clear_cache_container).setOnClickListener(this);
        rootView.findViewById(R.id.btnFontSize).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        rootView.findViewById(R.id.update_check).setOnClickListener(this);
        rootView.findViewById(R.id.about).setOnClickListener(this);
        rootView.findViewById(R.id.btnLoadImage).setOnClickListener(this);
        rootView.findViewById(R.id.togglePush).setOnClickListener(this);
        rootView.findViewById(R.id.toggleNightMode).setOnClickListener(this);
        rootView.findViewById(R.id.offline_download).setOnClickListener(this);
        rootView.findViewById(R.id.recommendUs).setOnClickListener(this);
        rootView.findViewById(R.id.toggleSummary).setOnClickListener(this);

        if (HipuApplication.getInstance().isTestUI())
        {
            View view = rootView.findViewById(R.id.test);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
    }

    /**
     * Works out weiboBound again from whether token slot 0 exists, then redraws the toggle; it
     * runs on resume and after a successful unbind.
     */
    final void refreshWeiboBinding()
    {
        if (AppState.getInstance().getUserInfo().findThirdPartyToken(0) != null)
        {
            weiboBound = true;
        }
        else
        {
            weiboBound = false;
        }

        updateWeiboIcon(weiboBound);
    }

    private void updateWeiboIcon(boolean bound)
    {
        ImageView weiboToggle = (ImageView) rootView.findViewById(R.id.toggleWeibo);
        if (bound)
        {
            weiboToggle.setImageResource(R.drawable.sync_on);
        }
        else
        {
            weiboToggle.setImageResource(R.drawable.sync_off);
        }
    }

    /**
     * Receives the pick from whichever selection dialog is open. The dialog is closed first. Then
     * settingType decides whether the position changes the font size or the image mode. A pick
     * equal to the current value saves, logs and redraws nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
        // Any value other than FONT_SIZE_SETTING goes to the image branch, and IMAGE_LOAD_SETTING
        // is the only other constant.
        if (settingType == SettingType.FONT_SIZE_SETTING)
        {
            UserInfo userInfo = AppState.getInstance().getUserInfo();
            if (userInfo.fontSize != position)
            {
                // The list position is stored directly as the font size index, so the list order
                // must match refreshFontSizeHint's cases 0 to 3.
                userInfo.fontSize = position;
                userInfo.save();
                refreshFontSizeHint();
                UserActionEvent event = new UserActionEvent();
                event.changeFontSize(getActivity(), userInfo.fontSize);
            }
        }
        else
        {
            if (AppState.getInstance().loadingImageMode != position)
            {
                AppState.getInstance().loadingImageMode = position;
                Prefs.putInt("loading_image", position);
                refreshImageLoadSetting();
                Analytics.logEventWithParam(getActivity(), "showImage", "option",
                        String.valueOf(position));
            }
        }
    }

    /**
     * Shows the current size name at its own size: indexes 0 to 3 map to text sizes 15, 17, 20 and
     * 23. Any other index leaves the hint as it was.
     */
    private void refreshFontSizeHint()
    {
        TextView hintTextView = (TextView) rootView.findViewById(R.id.text_size_hint);
        int userTextSize = AppState.getInstance().getUserInfo().fontSize;
        switch (userTextSize)
        {
            case 0:
                hintTextView.setText(R.string.font_small);
                hintTextView.setTextSize(15);
                break;
            case 1:
                hintTextView.setText(R.string.font_middle);
                hintTextView.setTextSize(17);
                break;
            case 2:
                hintTextView.setText(R.string.font_large);
                hintTextView.setTextSize(20);
                break;
            case 3:
                hintTextView.setText(R.string.font_super_large);
                hintTextView.setTextSize(23);
                break;
        }
    }

    /**
     * Shows the stored figure only when it is above zero and CacheUtils has not flagged the cache
     * dirty. Otherwise it shows the spinner and starts a TASK_CALC run, which covers both the
     * unmeasured -1 and the 0 left by clearing.
     */
    private void refreshCacheSize()
    {
        TextView textView = (TextView) rootView.findViewById(R.id.cache_size);
        if (cacheSizeMb > 0 && !CacheUtils.isDirty())
        {
            String cacheSizeText = String.format("%dM", cacheSizeMb);
            textView.setText(cacheSizeText);
        }
        else
        {
            rootView.findViewById(R.id.clear_progress_bar).setVisibility(
                    View.VISIBLE);
            textView.setVisibility(View.GONE);
            new CacheSizeTask(this).execute(CacheSizeTask.TASK_CALC);
        }
    }

    /**
     * Mode 0 shows the no-image text and mode 2 the Wi-Fi text. Any other value, including 1,
     * shows the always-load text.
     */
    private void refreshImageLoadSetting()
    {
        TextView textView = (TextView) rootView.findViewById(R.id.image_setting);
        switch (AppState.getInstance().loadingImageMode)
        {
            case 0:
            {
                textView.setText(R.string.load_no_image);
                break;
            }
            case 2:
            {
                textView.setText(R.string.load_image_wifi);
                break;
            }
            default:
            {
                textView.setText(R.string.load_image_always);
                break;
            }
        }
    }

    /**
     * Reads every shown setting again each time the fragment resumes, so changes made in screens
     * it opened appear on return; refreshCacheSize may start a background measurement.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshFontSizeHint();
        refreshCacheSize();
        refreshWeiboBinding();
        refreshImageLoadSetting();
        refreshPushToggle();
        refreshNightModeToggle();
        refreshSummaryToggle();
    }

    /**
     * Runs on the CacheSizeTask worker thread. It adds the sizes of the data and rss directories
     * and truncates to whole megabytes: 5,767,168 bytes / 1,048,576 = 5.5, stored as 5.
     */
    final long computeCacheSize()
    {
        String dataDir;
        dataDir = FileUtils.getDataDir();

        String rssDir = FileUtils.getRssDir();
        File file = new File(dataDir);
        long sizeByte = FileUtils.getSize(file);
        file = new File(rssDir);
        sizeByte += FileUtils.getSize(file);
        cacheSizeMb = sizeByte / (1024 * 1024);

        // Clearing the dirty flag lets refreshCacheSize reuse this figure until the cache is
        // marked dirty again.
        CacheUtils.clearDirty();
        return cacheSizeMb;
    }

    /**
     * Runs on the worker thread. It deletes the users folder inside the data directory and the
     * whole rss directory, then creates each again empty so later writes find them. The rest of
     * the data directory stays, and computeCacheSize still counts it.
     */
    final void clearCache()
    {
        String usersDir;
        usersDir = FileUtils.getDataDir() + "/users";

        String rssDir = FileUtils.getRssDir();
        File file = new File(usersDir);
        FileUtils.delete(file);
        file.mkdirs();
        file = new File(rssDir);
        FileUtils.delete(file);
        file.mkdirs();
        CacheUtils.clearDirty();
        // Zero makes the next refreshCacheSize measure again, since it only reuses values above
        // zero.
        cacheSizeMb = 0;
    }

    private void refreshPushToggle()
    {
        ImageView toggle = (ImageView) rootView
                .findViewById(R.id.togglePush);
        if (AppState.getInstance().pushEnabled)
        {
            toggle.setImageResource(R.drawable.sync_on);
        }
        else
        {
            toggle.setImageResource(R.drawable.sync_off);
        }
    }

    /**
     * Flips the application's night mode flag, saves it, clears the image placeholders, and starts
     * a new SettingsActivity so onCreateView inflates the matching layout.
     */
    private void toggleNightMode(View view)
    {
        boolean dayNightModeChanged = false;
        // Both branches set dayNightModeChanged, so the restart block below runs on every call.
        if (HipuApplication.getInstance().nightMode)
        {
            HipuApplication.getInstance().nightMode = false;
            dayNightModeChanged = true;
            refreshNightModeToggle();
        }
        else
        {
            HipuApplication.getInstance().nightMode = true;
            dayNightModeChanged = true;
            refreshNightModeToggle();
        }
        if (dayNightModeChanged)
        {
            // The application's locked flag is inverted on each mode change, alongside saving the
            // new nightMode value.
            HipuApplication.getInstance().locked = !HipuApplication.getInstance().locked;
            Prefs.putBoolean("nightMode", HipuApplication.getInstance().nightMode);
            ImageLoader.getInstance().clearPlaceholders();

            /* navigate back to new sidebar */
            Intent intent = new Intent(activity, SettingsActivity.class);
            // A fresh SettingsActivity is started and this one finished, which rebuilds the screen
            // with the other layout.
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * refresh the UI part of the toggle to show proper status, note that it
     * does NOT change it to other status
     */
    private void refreshNightModeToggle()
    {        
        ImageView toggle = (ImageView) rootView.findViewById(R.id.toggleNightMode);
        if (HipuApplication.getInstance().nightMode)
        {
            toggle.setImageResource(R.drawable.sync_on);
        }
        else
        {
            toggle.setImageResource(R.drawable.sync_off);
        }
    }

    private void openOfflineDownload()
    {
        Intent intent = new Intent(activity, OfflineDownloadActivity.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        activity.startActivity(intent);
    }

    /**
     * Opens the share app picker for a result under REQ_CODE_SHARE, and onActivityResult then
     * launches the picked app. The slide-in-from-bottom animation is set right after the picker
     * starts.
     */
    private void openRecommendShare()
    {
        Intent intent = new Intent(getActivity(), ShareAppPicker.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        startActivityForResult(intent, REQ_CODE_SHARE);
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                R.anim.stay);
    }

    private void startClearCache()
    {
        // onPreExecute shows the spinner, and once clearCache sets cacheSizeMb to 0,
        // CacheSizeUpdater shows "0M".
        new CacheSizeTask(this).execute(CacheSizeTask.TASK_CLEAR);
    }

    /**
     * Asset name of the share image, also used as its file name on external storage.
     */
    final static String SHARE_IMAGE_FILE = "app_share.jpg";

    /**
     * load share image from assets to sdcard
     */
    private void copyShareImage()
    {
        File dstFile = new File("/sdcard/hipu/" + SHARE_IMAGE_FILE);
        // An existing destination file ends the method at once, so the copy happens only while the
        // file is absent.
        if (dstFile.exists())
        {
            return;
        }
        try
        {
            // Parent folders and an empty file are created first; an IOException here stops the
            // copy.
            dstFile.getParentFile().mkdirs();
            dstFile.createNewFile();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
            return;
        }
        InputStream is;
        OutputStream os;
        try
        {
            os = new FileOutputStream("/sdcard/hipu/" + SHARE_IMAGE_FILE);
            is = getResources().getAssets().open(SHARE_IMAGE_FILE);
            int read = 0;
            // The asset is copied one buffer at a time until read returns no more bytes, then the
            // output is flushed and both streams are closed.
            byte[] bytes = new byte[4960];
            if (is == null || os == null)
                return;
            while ((read = is.read(bytes)) > 0)
            {
                os.write(bytes, 0, read);
            }
            os.flush();
            os.close();
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inverts the stored summary-mode preference, which counts as true when unset. It then redraws
     * the tapped toggle, saves the new value and logs it.
     */
    private void toggleSummaryMode(View view)
    {
        boolean summaryMode = !Prefs.getBoolean("news_list_summary_mode", Boolean.valueOf(true));
        if (view != null)
        {
            ((ImageView) view).setImageResource(summaryMode ? R.drawable.sync_on
                    : R.drawable.sync_off);
        }
        Prefs.putBoolean("news_list_summary_mode", summaryMode);
        Analytics.logEventWithParam(getActivity(), "enableSummary", "on",
                summaryMode ? "true" : "false");
    }

    private void refreshSummaryToggle()
    {
        // Uses the same key and default as toggleSummaryMode, so both agree before the preference
        // is first written; a layout without the toggle is skipped.
        boolean summaryMode = Prefs.getBoolean("news_list_summary_mode", Boolean.valueOf(true));
        ImageView welcomeToggle = (ImageView) rootView.findViewById(R.id.toggleSummary);
        if (welcomeToggle != null)
        {
            welcomeToggle
                    .setImageResource(summaryMode ? R.drawable.sync_on : R.drawable.sync_off);
        }
    }
}
