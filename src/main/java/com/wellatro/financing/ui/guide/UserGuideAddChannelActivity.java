/*
 * Lets a new user pick at least three channels from the guide list before entering home. onCreate
 * takes the list from AppState and marks up to the first seven as chosen through their hidden
 * flag. It also sets up a ViewPager with up to three page dots. onPageSelected keeps the dots and
 * the Previous and Next buttons in step with the page. On the last page, onNext sends the chosen
 * ids in a CreateChannelApi request, and handleChannels stores any returned channels and always
 * ends by opening home with RESULT_OK.
 */
package com.wellatro.financing.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

import java.util.LinkedList;
import java.util.UUID;

import unnamed.AppState;
import unnamed.Analytics;
import unnamed.Channel;
import unnamed.CreateChannelApi;
import unnamed.GuideChannelPagerAdapter;
import unnamed.Prefs;
import unnamed.TaskListener;
import unnamed.UserGuideAddChannelCallback;

public class UserGuideAddChannelActivity extends HipuBaseActivity implements ViewPager.OnPageChangeListener {

    public ProgressBar progressBar = null;

    ViewPager pager = null;

    View indicatorContainer = null;

    /**
     * Holds the same list object as AppState.guideChannels, so hidden flags set here are seen by
     * anything else that holds that list.
     */
    public LinkedList channels = null;

    /**
     * Must equal the number of channels whose hidden flag is set, because onNext sizes the id
     * array with it.
     */
    public int selectedCount = 0;

    int currentPage = 0;

    ImageView[] indicators = new ImageView[3];

    public FrameLayout[] pageFrames = new FrameLayout[3];

    public Button nextButton = null;

    public TextView countText = null;

    Button prevButton = null;

    public DisplayMetrics metrics = null;

    PagerAdapter adapter = new GuideChannelPagerAdapter(this);

    public View[] channelViews = new View[36];

    public int guideLimit = 6;

    TaskListener callback = new UserGuideAddChannelCallback(this);
	private int threshold = 5;
	private String[] selectedIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        showImageSetting = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_add_channel_layout);

        channels = AppState.getInstance().guideChannels;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Without a guide list there is nothing to choose, so the screen closes; the return keeps
        // the rest of setup from touching a null list.
        if (channels == null) {
            this.finish();
            return;
        }

        // Preselects up to seven: with 4 channels all 4 are chosen and the loop breaks at i = 4;
        // with 10, channels 0 to 6 are chosen and selectedCount becomes 7.
        for (int i = 0; i < 7; i++) {
            if (i < channels.size()) {
                ((Channel) channels.get(i)).hidden = true;
                selectedCount++;
            } else {
                break;
            }
        }

        pager = (ViewPager) findViewById(R.id.viewFlipper);
        nextButton = (Button) findViewById(R.id.btnNext);
        prevButton = (Button) findViewById(R.id.btnPrevious);
        countText = (TextView) findViewById(R.id.txtChnCount);
        countText.setText(getString(R.string.already_select_channels_count, selectedCount));

        indicatorContainer = findViewById(R.id.indicateContainer);

        pager.setOnPageChangeListener(this);

        indicators[0] = (ImageView) findViewById(R.id.imgIndicate0);
        indicators[1] = (ImageView) findViewById(R.id.imgIndicate1);
        indicators[2] = (ImageView) findViewById(R.id.imgIndicate2);

        pager.setAdapter(adapter);

        int pageCount = adapter.getCount();
        // A single page hides the dot row but keeps its space, two pages drop the third dot
        // entirely, and three or more show all three.
        if (pageCount < 2) {
            this.indicatorContainer.setVisibility(View.INVISIBLE);
        } else if (pageCount == 2) {
            indicators[2].setVisibility(View.GONE);
            this.indicatorContainer.setVisibility(View.VISIBLE);
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
        }

        // Only a list with more than one page starts with the Next label.
        if (pageCount > 1) {
            nextButton.setText(getString(R.string.next));
        }

        metrics = HipuApplication.getInstance().getDisplayMetrics();
        // Exactly 800 pixels wide gets an extra 80-pixel top padding on the pager; other widths
        // keep the layout's padding.
        if (metrics.widthPixels == 800) {
            pager.setPadding(0, 80, 0, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicators(position);

        currentPage = position;

        updateButtons();
    }

    private void updateIndicators(int idx) {
        // Turns on only the dot at idx; an idx of 3 or more leaves all three off.
        for (int i = 0; i < 3; i++) {
            if (i == idx) {
                indicators[i].setImageResource(R.drawable.guide_indicate_on);
            } else {
                indicators[i].setImageResource(R.drawable.guide_indicate_off);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void handleChannels(CreateChannelApi request) {
        LinkedList requestChannels = request.getChannels();

        if (requestChannels != null) {
            // Only a non-empty list is added, saved and marks the state ready; a null or empty
            // list still logs endQA and opens home.
            if (requestChannels.size() > 0) {
                AppState.getInstance().getCurrentChannelData().addChannels(requestChannels);
                AppState.getInstance().saveUserData();
                AppState.getInstance().ready = true;

                HipuApplication.getInstance().pushEnabled = true;

                Analytics.logEventWithParam(this, "newUserPickChannel",
                        "channelCount", String.valueOf(requestChannels.size()));
            }
        }

        Analytics.logEvent(this, "endQA");

        finishToHome();
    }

    private void finishToHome() {
        Prefs.putBoolean("login_finished", true);

        // RESULT_OK is set before finish, and GuideWeiboTagsActivity passes this result code on to
        // its own caller.
        setResult(RESULT_OK);

        Intent intent = new Intent(UserGuideAddChannelActivity.this, SidebarHomeActivity.class);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);

        startActivity(intent);

        this.setResult(RESULT_OK);

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        Prefs.putBoolean("login_finished", true);

        finish();
    }

    public void onNext(View view) {
        int pageCount = adapter.getCount();
        int lastPage = pageCount - 1;
        // Before the last page, Next only advances; the selection is checked on the last page
        // alone.
        if (currentPage < lastPage) {
            currentPage += 1;
            pager.setCurrentItem(currentPage);
        } else {
            // With fewer than three chosen, a toast asks for more and nothing is sent.
            if (selectedCount < 3) {
                Toast.makeText(this, R.string.select_3_channels, Toast.LENGTH_LONG).show();
            } else {
                // The spinner shows and Next is disabled, so a second tap cannot send a duplicate
                // request.
                progressBar.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);

                String ids[] = new String[selectedCount];

                int j = 0;
                // Walks the whole list in order; with selectedCount 5 and five hidden channels,
                // ids fills indexes 0 to 4. A count that differs from the hidden channels would
                // overrun the array or leave null entries.
                for (int i = 0; i < channels.size(); i++) {
                    Channel channel = (Channel) channels.get(i);
                    if (channel.hidden) {
                        ids[j++] = channel.id;
                    }
                }

                CreateChannelApi request = new CreateChannelApi(this.callback);

                trackCallback(request);

                request.setChannelIds(ids);
                request.addToDispatcher();
            }
        }
    }

    public static void handleChannels(UserGuideAddChannelActivity activity,
            CreateChannelApi request) {
        activity.handleChannels(request);
    }

    private void updateButtons() {
        int pageCount = adapter.getCount();
        int lastPage = pageCount - 1;
        // The last page shows Done instead of Next, and Previous is hidden on page 0.
        if (currentPage < lastPage) {
            nextButton.setText(getString(R.string.next));
        } else {
            nextButton.setText(getString(R.string.done));
        }

        if (currentPage == 0) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    public void onPrevious(View view) {
        // Clamped at 0, so Previous on the first page stays there; a real page change fires
        // onPageSelected, which refreshes the dots and buttons.
        currentPage = currentPage > 0 ? currentPage - 1 : 0;
        pager.setCurrentItem(currentPage);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The transition is overridden after super, so the closing screen slides out to the right.
        this.overridePendingTransition(0, R.anim.slide_out_right);

        Analytics.logEvent(this, "newUserPickChnCancel");
    }

    public void onBack(View view) {
        // A back button in the layout goes through the same path as the system Back key.
        onBackPressed();
    }

}
