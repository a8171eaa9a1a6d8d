/*
 * Shows one news list in a NewsListFragment, chosen by sourceType. Type 0 lists a channel by id
 * and name, type 3 lists results for keywords and a word id, and type 7 lists a named source with
 * keywords. onCreate reads these values from saved state or the launching intent, hands them to
 * the fragment as arguments, and then fills the header through updateHeader. The book button
 * subscribes to the channel or keywords through CreateChannelApi, whose results go to a
 * ContentListTaskCallback. For type 0 the shared Channel's priority is raised in onCreate and
 * lowered in onDestroy, and its recommend entries are trimmed there only once that count drops
 * below 1.
 */
package com.wellatro.financing.ui.lists;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseFragmentActivity;
import com.wellatro.financing.ui.channel.ChannelEditActivity;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.AppState;
import unnamed.Analytics;
import unnamed.Channel;
import unnamed.ChannelCache;
import unnamed.ContentListNavCallback;
import unnamed.ContentListTaskCallback;
import unnamed.CreateChannelApi;
import unnamed.NewsItem;
import unnamed.NewsListFragment;
import unnamed.TaskListener;
import unnamed.UserInfo;

public class ContentListActivity extends HipuBaseFragmentActivity {

    private Button bookButton;
    /**
     * Id of the channel shown. For type 0 it selects the list and is what the book button
     * subscribes to, and setChannelId can replace it from outside the class.
     */
    private String channelId;
    private String channelName = null;
    /**
     * Shared Channel looked up in onCreate for type 0 only. Its priority is raised there, and
     * onResume retitles the header from its name.
     */
    private Channel channel = null;

    private ImageButton refreshButton = null;
    private TextView titleView;
    /**
     * Copy of the id the screen was opened with, so it keeps that value after setChannelId changes
     * channelId.
     */
    private String originalChannelId = null;

    @SuppressWarnings("unused")
    private boolean hideBookButton = false;

    private String keywords = null;
    private String wordId = null;

    /**
     * onCreate overwrites this default with the intent or saved-state value, which is null when
     * the key is absent.
     */
    private String keywordType = "token";

    private String sourceName = null;

    /**
     * Selects the list kind: 0 uses channelId and channelName, 3 uses keywords, keywordType and
     * wordId, and 7 uses sourceName and keywords. onCreate, updateHeader and onBookChannel all
     * branch on it.
     */
    private int sourceType = 0;
    @SuppressWarnings("unused")
    private boolean createChannel = false;
    private TextView headerTitle = null;

    private static final String LOG_TAG = ContentListActivity.class.getName();

    private NewsListFragment fragment = null;

    @SuppressWarnings("unused")
    private int counter = 0;
    /**
     * Arguments for the NewsListFragment. onCreate adds source_type plus the keys that match the
     * current sourceType.
     */
    private Bundle fragmentArgs = new Bundle();

    /**
     * Static accessors let other classes read and write this activity's private fields; each
     * setter returns the value it stored.
     */
    public static int setSourceType(ContentListActivity activity, int sourceType) {
        activity.sourceType = sourceType;
        return sourceType;
    }

    public static String getOriginalChannelId(ContentListActivity activity) {
        return activity.originalChannelId;
    }

    public static String setChannelId(ContentListActivity activity, String channelId) {
        activity.channelId = channelId;
        return channelId;
    }

    public static String getKeywords(ContentListActivity activity) {
        return activity.keywords;
    }

    /**
     * Sets the title from the value that matches sourceType and hides the book button where
     * subscribing does not apply.
     */
    private void updateHeader() {
        ChannelCache cache = AppState.getInstance().getChannelCache();
        if (sourceType == 0) {
            if (channelName != null) {
                titleView.setText(channelName);
            }
            if (channelId != null && cache != null) {
                // A channel already in the user's cache is already booked, so its button is
                // disabled and hidden.
                if (cache.hasChannel(channelId)) {
                    disableBookButton();
                }
            }
        } else if (sourceType == 3) {

            titleView.setText(keywords);

        } else if (sourceType == 7) {

            titleView.setText(this.sourceName);
            // Type 7 never shows the book button.
            this.bookButton.setVisibility(View.GONE);
        }
        // Runs for every type: a cached channel tag equal to channelName also hides the button,
        // though without disabling it.
        if (cache != null && cache.hasChannelTag(this.channelName))
            this.bookButton.setVisibility(View.GONE);
    }

    /**
     * Only disables and hides the book button.
     */
    private void disableBookButton() {
        this.bookButton.setEnabled(false);
        this.bookButton.setVisibility(View.GONE);
    }

    public static void disableBookButton(ContentListActivity activity) {
        activity.disableBookButton();
    }

    public static NewsListFragment getFragment(ContentListActivity activity) {
        return activity.fragment;
    }

    /**
     * Receives the outcome of every CreateChannelApi request started from this screen.
     */
    TaskListener listener = new ContentListTaskCallback(this);

    /**
     * Subscribes to the keywords unless a cached channel already has that name, compared without
     * case. For example, keywords "Stocks" match a channel named "stocks", and only the duplicate
     * toast is shown.
     */
    private void addChannelFromKeywords() {
        Iterator iterator = AppState.getInstance().getChannelCache().getChannels().iterator();
        boolean duplicated = false;
        while (iterator.hasNext()) {
            Channel ch = (Channel) iterator.next();
            if (ch.name != null && ch.name.equalsIgnoreCase(keywords)) {
                duplicated = true;
                break;
            }
        }
        if (duplicated) {
            Toast.makeText(this, R.string.duplicated_channel_found, Toast.LENGTH_SHORT).show();
        } else {
            CreateChannelApi createChannel = new CreateChannelApi(listener);
            createChannel.setWordSelection(keywords, wordId);
            trackCallback(createChannel);
            createChannel.dispatch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 100 is the one onEditChannel uses for ChannelEditActivity, and only a RESULT_OK
        // return reloads the list.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onRefresh(null);
        } else if (requestCode == 200) {
            switch (resultCode) {
                case 20:
                    addChannelFromKeywords();
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    public void onBack(View v) {
        this.finish();
    }

    @SuppressWarnings("unused")
    public void onBookChannel(View v) {
        ChannelCache cache = null;
        // With no channel cache, a logged-in user (userId above 0) first gets an empty cache saved
        // for them. With no such user the tap does nothing at all.
        if (AppState.getInstance().getChannelCache() == null) {
            UserInfo userInfo = AppState.getInstance().getUserInfo();
            if (userInfo != null && userInfo.userId > 0) {
                cache = new ChannelCache();
                cache.userId = userInfo.userId;
                AppState.getInstance().saveChannelData(cache);
            } else {
                return;
            }
        }

        // Type 0 subscribes by channel id and type 3 by keywords and word id. Other types send no
        // request, though the analytics event is still logged.
        if (sourceType == 0) {

            CreateChannelApi createChannel = new CreateChannelApi(listener);

            createChannel.setChannelIds(new String[]{channelId});
            createChannel.dispatch();
            trackCallback(createChannel);
        } else if (sourceType == 3) {
            CreateChannelApi createChannel = new CreateChannelApi(listener);
            createChannel.setWordSelection(keywords, wordId);
            createChannel.dispatch();
            trackCallback(createChannel);
        }
        Analytics.logEvent(this, "bookChannel");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyTheme();
        setContentView(R.layout.content_list_layout);
        SwipableVerticalLinearLayout main = (SwipableVerticalLinearLayout) findViewById(R.id.container);
        main.setOnSwipingListener(new ContentListNavCallback(this));

        // Saved state takes precedence over the intent, so a recreated activity keeps what
        // onSaveInstanceState stored, including hide_book_button, which only saved state supplies.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getString("channelid");
            originalChannelId = channelId;
            channelName = savedInstanceState.getString("channelname");
            sourceName = savedInstanceState.getString("sourcename");
            keywords = savedInstanceState.getString("keywords");
            wordId = savedInstanceState.getString("wordId");
            keywordType = savedInstanceState.getString("keywordtype");
            hideBookButton = savedInstanceState.getBoolean("hide_book_button", false);
            sourceType = savedInstanceState.getInt("source_type", 0);
            createChannel = savedInstanceState.getBoolean("create_channel", false);

        } else {
            Intent intent = getIntent();
            channelId = intent.getStringExtra("channelid");
            originalChannelId = channelId;
            channelName = intent.getStringExtra("channelname");
            sourceName = intent.getStringExtra("sourcename");
            keywords = intent.getStringExtra("keywords");
            wordId = intent.getStringExtra("wordId");
            keywordType = intent.getStringExtra("keywordtype");
            sourceType = intent.getIntExtra("source_type", 0);
            createChannel = intent.getBooleanExtra("create_channel", false);
        }

        fragment = new NewsListFragment();

        fragmentArgs.putInt("source_type", sourceType);
        if (sourceType == 0) {
            fragmentArgs.putString("channelid", channelId);
            fragmentArgs.putString("channelname", channelName);
            // The shared Channel's priority is raised while this screen shows it, and onDestroy
            // lowers it again.
            channel = AppState.getInstance().findChannel(channelId);
            if (channel != null) {
                channel.priority++;
            }
        } else if (sourceType == 3) {
            fragmentArgs.putString("keywords", keywords);
            fragmentArgs.putString("keywordtype", keywordType);
            fragmentArgs.putString("wordId", wordId);
            fragmentArgs.putString("channelid", channelId);
        } else if (sourceType == 7) {
            fragmentArgs.putString("sourcename", sourceName);
            fragmentArgs.putString("keywords", keywords);
        }
        fragment.setArguments(fragmentArgs);
        // replace drops a list fragment restored from saved state, so only this one shows
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .commit();

        // The header views must be found before updateHeader runs at the end, since it writes to
        // titleView and bookButton.
        titleView = (TextView) this.findViewById(R.id.channel_title);
        bookButton = (Button) findViewById(R.id.btnBook);
        refreshButton = (ImageButton) findViewById(R.id.btnRefresh);

        // nightMode is inherited from the base activity; night colors are applied to the header
        // views found just above.
        if (nightMode) {
            this.titleView.setTextColor(Color.rgb(200, 200, 200));
            ((ImageView) findViewById(R.id.imgHeaderShadow)).setImageResource(R.drawable.topbar_shadow_nt);
            findViewById(R.id.headerBar).setBackgroundColor(Color.rgb(51, 51, 57));
            this.refreshButton.setImageResource(R.drawable.selector_refresh_button_nt);
            ((ImageButton) findViewById(R.id.button_back))
                    .setImageResource(R.drawable.selector_back_black_button_nt);
        }

        updateHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the priority raised in onCreate. The channel is trimmed and saved only when it is
        // in the user's cache and its priority has fallen below 1.
        if (channelId != null && sourceType == 0) {
            Channel channel = AppState.getInstance().findChannel(channelId);
            if (channel != null) {
                channel.priority--;

                ChannelCache cache = AppState.getInstance().getChannelCache();
                if (cache.hasChannel(channelId) && channel.priority < 1) {
                    LinkedList<NewsItem> list = channel.topWords;
                    if (list != null && list.size() > 0) {
                        // Entries whose docId starts with recommend_channel are removed at index 0
                        // and at index 4. The second check sees the list after any first removal,
                        // so after a leading removal index 4 holds what was index 5.
                        if (list.get(0).docId.startsWith("recommend_channel")) {
                            list.remove(0);
                        }
                        if (list.size() > 5 && list.get(4).docId.startsWith("recommend_channel")) {
                            list.remove(4);
                        }

                        cache.saveChannel(channel);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEditChannel(View v) {
        Intent intent = new Intent(this, ChannelEditActivity.class);
        intent.putExtra("channelid", channelId);
        // A fresh UUID is registered with the application's navigation and passed to the editor
        // along with the channel id. Request code 100 makes onActivityResult reload the list on
        // RESULT_OK.
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        startActivityForResult(intent, 100);
    }

    @SuppressWarnings("unused")
    public void onRefresh(View v) {
        // Delegates to the fragment; onActivityResult calls this with a null view.
        fragment.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared state asks for a refresh, the title comes from the shared Channel's name
        // instead of the channelName passed in.
        if (AppState.getInstance().needsRefresh) {
            if (channel != null) {
                titleView.setText(channel.name);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys mirror the ones onCreate reads back; display repeats keywords.
        super.onSaveInstanceState(outState);
        outState.putString("channelid", channelId);
        outState.putString("channelname", channelName);
        outState.putString("sourcename", sourceName);
        outState.putString("keywords", keywords);
        outState.putString("wordId", wordId);
        outState.putString("keywordtype", keywordType);
        outState.putString("display", keywords);
        outState.putBoolean("hide_book_button", hideBookButton);
        outState.putBoolean("create_channel", createChannel);
        outState.putInt("source_type", sourceType);
    }

}
