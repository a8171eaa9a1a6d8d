/*
 * Lets the user pick channels to keep offline, set how many articles each gets and whether images
 * come too, then start or stop a download run in OfflineDownloadService. The choices live in the
 * application-wide DownloadState, which the service also reads from HipuApplication, so the
 * running, selectionChanged, includeImages and countPerChannel values set here steer a run already
 * in progress. Entries come from the channel cache through buildChannelList, or from a UserInfoApi
 * call when the cache holds none. The activity binds to the service in onCreate, listens for its
 * progress broadcasts between onResume and onStop, and unbinds in onStop.
 */
package com.wellatro.financing.ui.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.util.HashMap;
import java.util.LinkedList;

import unnamed.Analytics;
import unnamed.AppState;
import unnamed.Channel;
import unnamed.DownloadCallback;
import unnamed.DownloadState;
import unnamed.OfflineChannelToggleListener;
import unnamed.OfflineChannel;
import unnamed.OfflineChannelAdapter;
import unnamed.OfflineCountSeekListener;
import unnamed.ProgressReceiver;
import unnamed.ServiceConnectionListener;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.UserInfoApi;

public class OfflineDownloadActivity extends HipuBaseActivity {

    SeekBar countSeekBar = null;
    public TextView countText = null;
    ImageView syncToggle = null;
    ImageButton selectAllButton = null;
    public Button controlButton = null;
    public ListView listView = null;

    /**
     * Raw list of Channel objects from the user's channel cache; buildChannelList makes one entry
     * per channel from it.
     */
    public LinkedList channelItems = null;
    /**
     * Same object as HipuApplication's downloadState, so selections and progress outlive this
     * activity.
     */
    public DownloadState downloadState = null;

    View headerView = null;
    /**
     * Drives the select-all button image; onSelectAll flips it and applies it to every entry.
     */
    boolean allSelected = false;
    int pendingCount = 0;

    /**
     * Helper objects built with this activity. The public fields and static helpers in this class
     * expose its state and actions to code outside it.
     */
    public BaseAdapter adapter = new OfflineChannelAdapter(this);
    public View.OnClickListener itemClickListener = new OfflineChannelToggleListener(this);
    BroadcastReceiver progressReceiver = new ProgressReceiver(this);

    /**
     * Stays null until setService stores the bound service; onStart and onStop check it before
     * use.
     */
    private OfflineDownloadService service = null;
    ServiceConnection serviceConnection = new ServiceConnectionListener(this);
    TaskListener downloadCallback = new DownloadCallback(this);

    public static OfflineDownloadService setService(OfflineDownloadActivity activity, OfflineDownloadService service) {
        activity.service = service;
        return service;
    }

    /**
     * Linear search by channel id that returns null for a null list or no match. buildChannelList
     * uses it to carry existing entries, with their selection and progress, into the rebuilt list.
     */
    private OfflineChannel findItem(LinkedList channels, String channelId) {
        if (channels != null) {
            for (Object item : channels) {
                OfflineChannel channel = (OfflineChannel) item;
                if (channel.channel.id.equals(channelId)) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * Stored in the private hipu preferences, where commit writes synchronously.
     * getCountPerChannel reads it back with a default of 20.
     */
    private void saveCountPerChannel(int count) {
        SharedPreferences pref = this.getSharedPreferences("hipu",
                Context.MODE_PRIVATE);
        pref.edit().putInt("count_per_channel", count).commit();
    }

    public static void refreshChannelList(OfflineDownloadActivity activity) {
        activity.buildChannelList();
    }

    public static void updateCountPerChannel(OfflineDownloadActivity activity, int count) {
        activity.saveCountPerChannel(count);
    }

    public static void releaseTask(OfflineDownloadActivity activity, Task task) {
        activity.untrackCallback(task);
    }

    /**
     * Shows the include-images toggle state.
     */
    private void showImageToggle() {
        if (downloadState.includeImages) {
            syncToggle.setImageResource(R.drawable.sync_on);
        } else {
            syncToggle.setImageResource(R.drawable.sync_off);
        }
    }

    /**
     * Shows the select-all button state.
     */
    private void showSelectAllState() {
        if (allSelected) {
            selectAllButton.setBackgroundResource(R.drawable.allselect_on);
        } else {
            selectAllButton.setBackgroundResource(R.drawable.allselect_off);
        }
    }

    /**
     * Refresh channel list from AppState
     */
    private void buildChannelList() {
        // The previous list is kept in items only to look up entries to reuse. The new list always
        // starts with the popular-news entry under id -1, which is selected when first created,
        // followed by one entry per cached channel in cache order.
        LinkedList items = downloadState.channels;
        downloadState.channels = new LinkedList();
        // popular news
        Channel bestNewsChannel = new Channel("-1",
                getString(R.string.popular_news), null, null);
        // A new entry shares AppState's bestNewsList object as its news list. The service refills
        // an existing list in place before saving best news.
        bestNewsChannel.topWords = AppState.getInstance().bestNewsList;
        OfflineChannel offlineBestNews = this.findItem(items, "-1");
        if (offlineBestNews != null) {
            downloadState.channels.add(offlineBestNews);
        } else {
            offlineBestNews = new OfflineChannel(bestNewsChannel);
            offlineBestNews.selected = true;
            downloadState.channels.add(offlineBestNews);
        }
        // selectedCount is reset to 1 here for the popular-news entry.
        downloadState.selectedCount = 1;

        if (channelItems != null) {
            for (int i = 0; i < channelItems.size(); ++i) {
                Channel channel = (Channel) channelItems.get(i);

                OfflineChannel offlineChannel = this
                        .findItem(items, channel.id);
                if (offlineChannel != null) {
                    downloadState.channels.add(offlineChannel);
                } else {
                    offlineChannel = new OfflineChannel(channel);
                    downloadState.channels.add(offlineChannel);
                }
            }
        }
    }

    private void resetControl() {
        // Clearing running is how a run stops: the service checks this shared flag between
        // channels, batches and articles.
        downloadState.running = false;
        this.controlButton.setText(R.string.start);
        this.controlButton.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
    }

    private void loadChannels() {
        // Asynchronous request whose result goes to downloadCallback; it is registered through
        // trackCallback before dispatch.
        UserInfoApi api = new UserInfoApi(downloadCallback);
        this.trackCallback(api);
        api.dispatch();
    }

    private int getCountPerChannel() {
        SharedPreferences pref = this.getSharedPreferences("hipu",
                Context.MODE_PRIVATE);
        return pref.getInt("count_per_channel", 20);
    }

    @SuppressWarnings("unused")
    public void onBack(View v) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set right after finishing so that it applies to this transition.
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_download_layout);

        this.downloadState = HipuApplication.getInstance().downloadState;
        this.channelItems = AppState.getInstance().getChannelCache().getChannels();

        // A running download keeps its current list so entries and progress stay in place. The
        // list is rebuilt when idle, or when it holds only the popular-news entry or nothing.
        if (!downloadState.running || downloadState.channels.size() < 2) {
            // With an empty channel cache the channels are fetched first; otherwise the list is
            // built now.
            if (this.channelItems.size() < 1) {
                this.loadChannels();
            } else {
                this.buildChannelList();
            }
        }

        listView = (ListView) findViewById(R.id.list);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.offline_setting_header, listView, false);
        // The settings header is added before setAdapter, which older ListView implementations
        // require.
        this.listView.addHeaderView(headerView);
        this.countSeekBar = (SeekBar) this.headerView
                .findViewById(R.id.seekCount);
        this.countText = (TextView) this.headerView
                .findViewById(R.id.txtCountPerChannel);
        this.syncToggle = (ImageView) this.headerView
                .findViewById(R.id.toggleImage);
        this.selectAllButton = (ImageButton) this.headerView
                .findViewById(R.id.btnCheckChannel);

        this.controlButton = (Button) this.findViewById(R.id.btnControl);
        // Reopening the screen during a run shows the stop state.
        if (downloadState.running) {
            this.controlButton.setText(R.string.stop);
            this.controlButton.setBackgroundResource(R.drawable.selector_btn_black_bgd);
        }
        this.showImageToggle();

        listView.setAdapter(adapter);

        // The seek bar, the label and the shared state all start from the stored count, which is
        // 20 when none was saved.
        int count = this.getCountPerChannel();
        this.countSeekBar.setProgress(count);

        this.countText.setText(getString(R.string.count_per_channel, count));

        // init seek bar
        downloadState.countPerChannel = count;
        this.countSeekBar
                .setOnSeekBarChangeListener(new OfflineCountSeekListener(this));

        // init select all button image
        for (int i = 0; i < downloadState.channels.size(); ++i) {
            OfflineChannel channel = (OfflineChannel) downloadState.channels.get(i);
            if (!channel.selected) {
                allSelected = false;
                break;
            }
        }

        this.showSelectAllState();

        Intent i = new Intent(this, OfflineDownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed, and serviceConnection receives the bound
        // instance.
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @SuppressWarnings("unused")
    public void onDownloadImage(View v) {
        // The service reads this flag once per article, so toggling it during a run affects the
        // articles still to come.
        downloadState.includeImages = !downloadState.includeImages;
        this.showImageToggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the entries, since their progress may have changed while the screen was
            // paused.
            adapter.notifyDataSetChanged();
        }
        // The action matches the one OfflineDownloadService broadcasts, and onStop unregisters the
        // receiver.
        registerReceiver(progressReceiver, new IntentFilter("com.wellatro.financing.offline"));
    }

    @SuppressWarnings("unused")
    public void onSelectAll(View v) {
        allSelected = !allSelected;
        for (int i = 0; i < downloadState.channels.size(); ++i) {
            OfflineChannel channel = (OfflineChannel) downloadState.channels.get(i);
            channel.selected = allSelected;
        }
        this.showSelectAllState();
        if (allSelected) {
            // selectedCount becomes the number of entries, or 0.
            downloadState.selectedCount = downloadState.channels.size();
        } else {
            downloadState.selectedCount = 0;
        }
        // Tells a running service to go over the list once more after its current pass.
        downloadState.selectionChanged = true;
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onStart(View v) {
        // With nothing selected, the button does nothing, unless it stops a running download.
        if (downloadState.selectedCount < 1 && !downloadState.running)
            return;

        if (!downloadState.running) {
            downloadState.running = true;
            // Cleared because this start already covers the current selection.
            downloadState.selectionChanged = false;
            this.controlButton.setText(R.string.stop);
            controlButton.setBackgroundResource(R.drawable.selector_btn_black_bgd);
            for (int i = 0; i < downloadState.channels.size(); ++i) {
                OfflineChannel channel = (OfflineChannel) downloadState.channels.get(i);
                // Every entry restarts at 0, since the service skips entries already at 100.
                channel.progress = 0;
            }
            adapter.notifyDataSetChanged();
            if (Analytics.enableFlurry) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("channelCount",
                        String.valueOf(downloadState.channels.size()));
                params.put("countPerChn", String.valueOf(downloadState.countPerChannel));
                params.put("allChannels", allSelected ? "true" : "false");
                Analytics.logEventWithMap(this,
                        "offlineDownload", params);
            }

            // The download itself runs on a thread that the service starts.
            if (service != null)
                service.startDownloadThread();
            Toast.makeText(this, R.string.offline_tip, Toast.LENGTH_LONG).show();
        } else { // manual stop
            resetControl();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(this.progressReceiver);
        if (service != null) {

            // unbindService throws when this connection is not bound, and the catch swallows that.
            try {
                this.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }
}
