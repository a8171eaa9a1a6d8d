/*
 * Left sidebar menu: shows the user's profile (name, like count, round avatar) and a drag-sortable
 * channel list, and sends channel deletions and order changes to the server. Every request reports
 * back through one shared listener built with this fragment. buildChannelList turns Channel
 * objects into rows. A non-empty list is framed by an entry with id -999 and one with id -997, and
 * selectedIndex counts user channels from 2. The edit button toggles dragging and removal, and
 * leaving edit mode calls saveChannelOrder. requestChannels is gated by the loading flag and a
 * retry budget.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.offline.OfflineDownloadActivity;
import com.wellatro.financing.ui.search.SearchChannelActivity;
import com.wellatro.financing.ui.settings.ProfileActivity;
import com.wellatro.financing.ui.sidebar.SettingsActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SidebarLeftMenuFragment extends Fragment implements View.OnClickListener, SwipeListener {

    DragSortListView channelList = null;
    ChannelDragController dragController = null;
    ChannelAdapter channelAdapter = null;
    ImageButton settingButton = null;
    ImageButton addButton = null;
    ImageButton editButton = null;
    TextView downloadButton = null;
    TextView nameView = null;
    TextView favoritesView = null;
    ImageView iconView = null;
    RelativeLayout profileContainer = null;
    /**
     * ChannelEntry rows shown in the list. They start with the -999 entry and, when user channels
     * exist, end with the -997 entry.
     */
    LinkedList channels = new LinkedList();
    /**
     * Channels queued for deletion; saveChannelOrder sends their ids in one request, removes them
     * from the cache and empties this list.
     */
    LinkedList deletedChannels = new LinkedList();
    /**
     * Latest request sent by requestChannels; onDestroy clears its listener and drops the
     * reference.
     */
    UserInfoApi channelTask = null;
    /**
     * Selected row in buildChannelList's numbering: 0 is the -999 entry and user channels start at
     * 2.
     */
    int selectedIndex = 0;
    /**
     * Avatar URL last applied; onProfileLoaded reloads the avatar only when the profile's URL
     * differs from this.
     */
    String avatarUrl = null;
    /**
     * User id of the last profile shown, -1 before any; onResume compares against it to detect a
     * change of user.
     */
    int lastUserId = -1;
    /**
     * Request budget: requestChannels runs while this is 0 or more and decrements it, so from 4 it
     * allows five requests until onResume resets it.
     */
    int retries = 4;
    boolean editMode = false;
    /**
     * When true, saveChannelOrder sends the current row order to the server and clears the flag.
     */
    boolean orderChanged = false;
    /**
     * Set by requestChannels; while it is true no further channel request is started.
     */
    boolean loading = false;
    /**
     * Row text size; updateTextSize changes it only for densities below 2.0 or above 2.1.
     */
    float textSize = 17.0F;
    boolean nightMode = false;
    /**
     * When true, onLeftMenuShown skips its channel request.
     */
    boolean menuHidden = false;
    /**
     * Avatar download budget, reset to 3 whenever the avatar URL changes; downloadAvatar runs at
     * 3, 2, 1 and 0, so four attempts per URL.
     */
    int avatarRetries = 3;

    /**
     * One listener shared by every request this fragment sends, so all responses come back through
     * the same object.
     */
    TaskListener listener = new SidebarResponseListener(this);

    /**
     * Handles a finished delete request. A failure toast appears only when both the result and the
     * status report failure. The channels are then reloaded whatever the outcome, though
     * requestChannels may still skip while loading or when out of retries.
     */
    void onChannelDeleted(DeleteChannelApi api) {
        // A detached fragment has no context for the toast or the host activity, so the response
        // is dropped.
        if ((getActivity() == null)) {
            return;
        }
        if ((!api.getResult().isSuccess()) && (!api.getStatus().isSuccess())) {
            Toast.makeText(getActivity(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
        }
        requestChannels();
        ((SidebarHomeActivity) getActivity()).setMenuOpen(true);
    }

    /**
     * Handles a finished order request. Unless both the result and the status report failure, the
     * returned channels become the new cache with topWords carried over. The rows are then rebuilt
     * from them, which also switches the activity to the selected entry.
     */
    void onChannelsSorted(SetChannelOrderApi setChannelOrderApi) {
        LinkedList userChannels;
        if ((getActivity() == null)) {
            return;
        }

        if ((!setChannelOrderApi.getResult().isSuccess()) && (!setChannelOrderApi.getStatus().isSuccess())) {
            Toast.makeText(getActivity(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
        } else {
            userChannels = setChannelOrderApi.getUserChannels();
            mergeChannelState(userChannels);

            buildChannelList(userChannels);
            channelAdapter.notifyDataSetChanged();
        }
    }

    void onProfileLoaded(UserInfo userInfo) {
        lastUserId = userInfo.userId;
        if (userInfo.nickname != null && !userInfo.nickname.startsWith("HG_")) {
            nameView.setText(userInfo.nickname);
        } else {
            nameView.setText(R.string.guest);
        }
        if (favoritesView != null) {
            if (getActivity() != null) {
                favoritesView.setText(getActivity().getString(R.string.profile_like_count, AppState.getInstance().likeCount));
            }
        }
        if (!TextUtils.equals(userInfo.profileUrl, avatarUrl)) {
            avatarRetries = 3;
            avatarUrl = userInfo.profileUrl;
            updateAvatar(userInfo);
        }
    }

    private void downloadAvatar(String avatarUrl) {
        if (avatarRetries >= 0) {
            avatarRetries--;
            ImageRequest imageRequest = new ImageRequest(avatarUrl, 0);
            ImageDownloadTask downloadTask = new ImageDownloadTask(listener);
            downloadTask.load(imageRequest, true);
            imageRequest.task = downloadTask;
            ImageLoader.getInstance().enqueue(imageRequest);
            ImageLoader.getInstance().resumeDownloads();
        }
    }

    final void switchChannel(String id, String name) {
        Logger.d("SidebarLeftMenuFragment", String.format("switch to channel %s id=%s", id, name));

        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof SidebarHomeActivity))) {
            ((SidebarHomeActivity) activity).selectChannel(id, name, selectedIndex);
        }
    }

    /**
     * Makes newChannelList the cached channel list, copying topWords from any cached channel with
     * the same id; channels new to the cache keep the topWords they arrived with. A null or empty
     * list leaves the cache untouched.
     */
    void mergeChannelState(LinkedList newChannelList) {
        if ((newChannelList == null) || (newChannelList.size() < 1))
            return;

        ChannelCache cache = AppState.getInstance().getChannelCache();
        Iterator i = newChannelList.iterator();
        while (i.hasNext()) {
            Channel newChannel = (Channel) i.next();

            Channel channel = cache.findChannel(newChannel.id);
            if (channel != null) {
                newChannel.topWords = channel.topWords;
            }
        }

        // The lookups above have to finish before this clear, since they read the cache that is
        // being replaced here.
        cache.getChannels().clear();
        cache.getChannels().addAll(newChannelList);
    }

    /**
     * Turns dragging, sorting and removal on or off together. In edit mode, remove mode 0 is
     * paired with the click_remove view id. The adapter is refreshed afterwards so rows redraw for
     * the new mode.
     */
    private void setEditMode(boolean enabled) {
        if (enabled) {
            channelList.setDragEnabled(true);

            dragController.setSortEnabled(true);
            dragController.setRemoveMode(0);

            dragController.setClickRemoveId(R.id.click_remove);
            dragController.setRemoveEnabled(true);
        } else {
            channelList.setDragEnabled(false);

            dragController.setSortEnabled(false);
            dragController.setRemoveEnabled(false);
        }

        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty profile URL shows the default drawable. Otherwise a cached avatar file is decoded
     * and shown rounded. A missing file starts a download and returns, leaving the current image
     * until the file exists.
     */
    private void updateAvatar(UserInfo info) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(info.profileUrl)) {
            iconView.setImageResource(R.drawable.profile_default);
        } else {
            bitmap = null;

            // The file path comes from the avatarUrl field, while the download uses
            // info.profileUrl. These two are equal only after onProfileLoaded has updated the
            // field.
            String avatarPath = FileUtils.getAvatarPath(avatarUrl, 0);
            File file = new File(avatarPath);
            try {
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(avatarPath);
                } else {
                    downloadAvatar(info.profileUrl);
                }
                // Catches both the download case, where bitmap stays null, and a file
                // BitmapFactory could not decode, for which it returns null.
                if (bitmap == null) return;
            } catch (Exception e) {
                // A file that throws while decoding is deleted, so a later call downloads it
                // afresh instead of failing on the same file.
                file.delete();
                return;
            }
            Bitmap roundedBitmap = ImageUtils.toRoundedBitmap(bitmap);
            iconView.setImageBitmap(roundedBitmap);
        }
    }

    /**
     * Rebuilds the rows in place. It always starts with the -999 entry, named from popular_news.
     * For a non-empty list it adds one entry per channel, then the -997 entry, then switches to
     * the selected entry. A null or empty list keeps only the first entry and requests channels.
     * When the fragment is detached nothing is added and the rows stay empty.
     */
    void buildChannelList(LinkedList list) {
        if (channels != null) {
            channels.clear();
        } else {
            channels = new LinkedList();
        }

        ChannelEntry firstChannel = new ChannelEntry(this);
        firstChannel.id = "-999";
        Context ctx = getActivity();
        if (ctx != null) {
            firstChannel.name = ctx.getString(R.string.popular_news);
            if (selectedIndex == 0) {
                firstChannel.selected = true;
            }

            channels.add(firstChannel);
            if ((list == null) || (list.size() < 1)) {
                requestChannels();
            } else {
                // User channels are compared against selectedIndex starting at 2, not 1. So
                // selectedIndex 2 selects the first user channel, which sits at list position 1.
                int index = 2;
                for (Object o : list) {
                    Channel c = (Channel) o;
                    ChannelEntry item = new ChannelEntry(this);
                    item.id = c.id;
                    item.name = c.name;
                    item.image = c.image;

                    if (selectedIndex == index) {
                        item.selected = true;
                    }

                    channels.add(item);
                    ++index;
                }

                // Example: with 3 user channels the rows so far number 4; selectedIndex 5 exceeds
                // that and resets to 0, while 4 is kept and selects the third user channel.
                if (selectedIndex > channels.size()) {
                    selectedIndex = 0;
                }

                ChannelEntry add = new ChannelEntry(this);
                add.id = "-997";
                add.name = getActivity().getString(R.string.add_more_topic);
                add.image = null;
                channels.add(add);

                int position;
                // Maps selectedIndex back to a row: 0 and 1 are used as they are, higher values
                // drop by one. Example: selectedIndex 3 gives row 2, the second user channel.
                if (selectedIndex < 2) {
                    position = selectedIndex;
                } else {
                    position = selectedIndex - 1;
                }
                ChannelEntry entry = (ChannelEntry) channels.get(position);
                // The selection is applied at once, so every rebuild from a non-empty list also
                // switches the activity's channel.
                switchChannel(entry.id, entry.name);
            }
        }
    }

    /**
     * Example: scaled density 1.5 gives 15, 3.0 gives 18, and anything from 2.0 to 2.1 keeps the
     * current value, 17 by default.
     */
    private void updateTextSize() {
        DisplayMetrics dm = HipuApplication.getInstance().getDisplayMetrics();
        if (dm.scaledDensity < 2.0F) {
            textSize = 15.0F;
        } else if (dm.scaledDensity > 2.1) {
            textSize = 18.0F;
        }
    }

    /**
     * Opens the channel search with recommendations shown. As with every screen this fragment
     * opens, a fresh UUID is registered through navigateTo and also passed in the intent.
     */
    final void openSearchChannels() {
        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, SearchChannelActivity.class);
        intent.putExtra("showRecommends", true);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.stay);

        Analytics.logEventWithParam(getActivity(), "homeAddCh", "positon", "leftBottom");
    }

    /**
     * Sends a UserInfoApi request through the shared listener unless one is already marked loading
     * or the budget is spent, and keeps it in channelTask so onDestroy can detach it.
     */
    private void requestChannels() {
        if ((retries >= 0) && (!loading)) {
            retries--;
            channelTask = new UserInfoApi(listener);
            channelTask.addToDispatcher();
            loading = true;
        }
    }

    /**
     * Toggles the home activity's sliding menu; right swipes on this fragment's layout arrive
     * here.
     */
    final void toggleMenu() {
        FragmentActivity fragmentActivity = getActivity();
        if ((fragmentActivity instanceof SidebarHomeActivity)) {
            SidebarHomeActivity activity = (SidebarHomeActivity) fragmentActivity;
            activity.toggle();
        }
    }

    /**
     * Sends a like request for news through the shared listener; onCreateView calls it when
     * AppState's like count is 0 or less.
     */
    private void fetchNewsChannel() {
        GetLikeRequest likeRequest = new GetLikeRequest(listener);
        likeRequest.setLikeQuery(null, 1, "news", false);
        likeRequest.addToDispatcher();
    }

    /**
     * Runs when edit mode ends, and does nothing without deletions or an order change. Deletions
     * are handled first: their ids go into one delete request and leave the local cache right
     * away. Then, with an order change, the rows as they stand are sent as the new order.
     */
    private void saveChannelOrder() {
        if ((orderChanged) || (deletedChannels.size() >= 1)) {
            ChannelCache cache = AppState.getInstance().getChannelCache();

            String[] channelIds;
            int index;
            if (deletedChannels.size() > 0) {
                channelIds = new String[deletedChannels.size()];

                index = 0;
                for (Object o : deletedChannels) {
                    Channel channel = (Channel) o;
                    channelIds[index] = channel.id;
                    // Channels leave the local cache before the server has answered the delete
                    // request.
                    cache.removeChannel(channel.id);
                    index++;
                }

                deletedChannels.clear();

                DeleteChannelApi api = new DeleteChannelApi(listener);
                api.addChannelIds(channelIds);
                api.addToDispatcher();
                Analytics.logEventWithParam(getActivity(), "sidebarDeleteChn", "count", String.valueOf(channelIds.length));
            }

            // Rebuilding from the cache would put the rows back in cache order, so it is skipped
            // when a dragged order is about to be sent from the current rows.
            if (!orderChanged) {
                buildChannelList(cache.getChannels());
            }

            if (orderChanged) {
                orderChanged = false;

                JSONArray orders = new JSONArray();
                index = 0;
                for (Object o : channels) {
                    ChannelEntry entry = (ChannelEntry) o;
                    // index is raised before the check, so the first row, -999, has index 1 and is
                    // skipped. Example: rows -999, A, B, -997 send A then B.
                    index++;
                    // the popular entry at the top and the "add more" entry are not sent
                    if (index < 2 || "-997".equals(entry.id)) {
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    JsonUtils.putString(obj, "channel_id", entry.id);
                    orders.put(obj);
                }

                JSONObject body = new JSONObject();
                try {
                    body.put("order", orders);
                } catch (Exception e) {
                }

                SetChannelOrderApi api = new SetChannelOrderApi(listener);
                // The body has the form {"order":[{"channel_id":...},...]} in row order.
                api.setOrderBody(body.toString());
                api.addToDispatcher();
                Analytics.logEvent(getActivity(), "sidebarSoortChn");
            }
        }
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeRight() {
        toggleMenu();
    }

    /**
     * SidebarClosedListener calls this when a refresh is flagged; the loading check repeats the
     * one inside requestChannels.
     */
    public void ensureChannelsLoaded() {
        if (!loading)
            requestChannels();
    }

    /**
     * Moves the selection back to row 0 and redraws when the list exists.
     */
    public void resetSelection() {
        selectedIndex = 0;
        if (channelAdapter != null)
            channelAdapter.notifyDataSetChanged();
    }

    /**
     * Called as the menu opens. Re-renders the profile from AppState. Channels are requested when
     * none is loading, the menu is not hidden and the list looks unfilled: fewer than 3 rows, or
     * fewer than 4 adapter items.
     */
    public void onLeftMenuShown() {
        Logger.d("SidebarLeftMenuFragment", "left menu on show actived");

        onProfileLoaded(AppState.getInstance().getUserInfo());

        if ((!loading) && (!menuHidden) && (channels.size() < 3 || channelAdapter != null && channelAdapter.getCount() < 4)) {
            requestChannels();
        }
    }

    /**
     * Dispatches by view id. The edit button toggles edit mode: entering shows the done icon, and
     * leaving restores the edit icon and saves deletions and order before dragging is disabled.
     * Settings, offline download and profile open their screens with a fresh UUID registered
     * through navigateTo and passed in the intent.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (v.getId() == R.id.btnSetting) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } else if (v.getId() == R.id.btnAdd) {
            openSearchChannels();
        } else if (v.getId() == R.id.btnEdit) {
            editMode = (!editMode);
            if (editMode) {
                editButton.setImageResource(R.drawable.edit_done);
            } else {
                editButton.setImageResource(R.drawable.edit);
                saveChannelOrder();
            }
            setEditMode(editMode);
            Analytics.logEvent(getActivity(), "orderCh");
        } else if (v.getId() == R.id.btnDownload) {
            Intent intent = new Intent(activity, OfflineDownloadActivity.class);
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            Analytics.logEvent(getActivity(), "offlineDL");
        } else if (v.getId() == R.id.profileContainer) {
            Intent intent = new Intent(activity, ProfileActivity.class);
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            Analytics.logEvent(getActivity(), "showProfile");
        }
    }

    /**
     * Builds the menu. It picks the night or day layout, wires the buttons and swipes to this
     * fragment, and shows the profile and like count. It then sets up the drag-sort list, where
     * one ChannelAdapter is both data source and drop listener and one ChannelDragController is
     * both float-view manager and touch listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nightMode = HipuApplication.getInstance().nightMode;

        // The host has to be a SidebarHomeActivity; with any other activity this cast throws.
        selectedIndex = ((SidebarHomeActivity) getActivity()).getLastPos();

        int resid;
        if (HipuApplication.getInstance().nightMode) {
            resid = R.layout.sidebar_left_menu_content_night;
        } else {
            resid = R.layout.sidebar_left_menu_content;
        }
        View view = inflater.inflate(resid, container, false);
        ((SwipableVerticalLinearLayout) view).setOnSwipingListener(this);

        settingButton = (ImageButton) view.findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(this);

        profileContainer = (RelativeLayout) view.findViewById(R.id.profileContainer);
        profileContainer.setOnClickListener(this);

        favoritesView = (TextView) view.findViewById(R.id.profile_favorites);
        iconView = (ImageView) view.findViewById(R.id.profile_icon);

        nameView = (TextView) view.findViewById(R.id.profile_name);

        int favoriteCount = AppState.getInstance().likeCount;
        // A count above 0 is shown at once; otherwise a like request is sent to obtain one.
        if (favoriteCount > 0) {
            favoritesView.setText(getString(R.string.favorite_count, favoriteCount));
        } else {
            fetchNewsChannel();
        }

        // Runs only after the name, like-count and icon views are found, since onProfileLoaded
        // writes to all three.
        onProfileLoaded(AppState.getInstance().getUserInfo());
        updateTextSize();

        addButton = (ImageButton) view.findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);

        editButton = (ImageButton) view.findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);

        downloadButton = (TextView) view.findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(this);

        FragmentActivity activity = getActivity();

        channelList = (DragSortListView) view.findViewById(R.id.listView);

        channelAdapter = new ChannelAdapter(this, activity);
        channelList.setDropListener(channelAdapter);

        dragController = new ChannelDragController(this, channelList, channelAdapter);
        dragController.setDragHandleId(R.id.drag_handle);
        // Applies the current editMode, so a recreated view keeps edit mode if the fragment was
        // still in it.
        setEditMode(this.editMode);

        channelList.setFloatViewManager(dragController);
        channelList.setOnTouchListener(dragController);
        channelList.setAdapter(channelAdapter);

        channelList.setOnItemClickListener(new LeftChannelClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (channelTask != null) {
            // Only this request is detached; delete, order, like and avatar requests are not
            // stored and keep the shared listener.
            channelTask.setListener(null);
            channelTask = null;
        }
    }

    /**
     * On each resume, requests channels with a fresh budget when AppState flags a refresh. On a
     * change of user it re-renders the profile, clears the shared best-news list and switches to
     * the -999 channel. It requests again when the cache has expired, and again with a fresh
     * budget when the cached channel list is null or empty. Several of these may fire in one pass,
     * but once one request has set loading, requestChannels starts no other.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppState.getInstance().needsRefresh) {
            retries = 4;
            requestChannels();
        }

        UserInfo info = AppState.getInstance().getUserInfo();
        if (info != null && info.userId != lastUserId) {
            onProfileLoaded(AppState.getInstance().getUserInfo());

            if (AppState.getInstance().bestNewsList != null) {
                AppState.getInstance().bestNewsList.clear();
            }
            switchChannel("-999", getString(R.string.popular_news));
        }

        if (CacheUtils.isExpired()) {
            requestChannels();
        }

        LinkedList cache = AppState.getInstance().getChannelCache().getChannels();
        if ((cache == null) || (cache.size() < 1)) {
            retries = 4;
            requestChannels();
        }
    }

}
