/*
 * Runs the right sidebar: a list of recommended channels, a search entry and swipe handling. The
 * list's data is the shared AppState.sidebarChannels list, which this fragment fills in place from
 * RecommendChannelsRequest, retrying within the retryCount budget. Taps on tag icons go through
 * ChannelTagClickListener to updateChannelSubscription, which sends create or delete requests.
 * Their results reach handleAddResponse and handleRemoveResponse, which update the channel cache
 * and set needsRefresh. onCreateView must run first, since it sets the list view, adapter and
 * channel store these methods use.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.search.SearchChannelActivity;
import com.wellatro.financing.ui.sidebar.MoreTopicsActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;
import com.wellatro.financing.ui.widgets.SwipableVerticalLinearLayout;

import java.util.LinkedList;
import java.util.UUID;

public class RightMenuFragment extends Fragment
    implements android.view.View.OnClickListener, SwipeListener
{

    public RightMenuFragment()
    {
        searchView = null;
        recommendTitleView = null;
        moreHeaderView = null;
        headerTipView = null;
        contentView = null;
        emptyView = null;
        listView = null;
        loadEnabled = true;
        loading = false;
        channels = null;
        recommendAdapter = null;
        channelStore = null;
        // requestChannels runs while retryCount is at least 0, so a start value of 6 allows seven
        // dispatches: at 6, 5, 4, 3, 2, 1 and 0.
        retryCount = 6;
        searchContainer = null;
        hasRecommend = false;
        emptyRecommend = null;
        night = false;
        // Replaced in onCreateView by the display's scaled density.
        density = 2.0F;
        headerTipText = null;
        // One listener of each kind is shared by every row and request this fragment creates.
        clickListener = new ChannelTagClickListener(this);
        itemClickListener = new RecommendItemClickListener(this);
        requestListener = new EventDispatchListener(this);
    }

    /**
     * Binding channels to the AppState list itself means that responses filling it also update
     * AppState. An empty list triggers a request.
     */
    public void ensureChannels()
    {
        AppState appstate = AppState.get();
        if (appstate.sidebarChannels == null)
            appstate.sidebarChannels = new LinkedList();
        channels = appstate.sidebarChannels;
        if (channels.size() < 1)
            requestChannels();
    }

    void handleAddResponse(CreateChannelApi createchannelapi)
    {
        // Needs both the task result and the server response to succeed. Only the first returned
        // channel is stored; its name is tagged as new for the left list, and needsRefresh is set.
        if (createchannelapi.getResult().isSuccessful() && createchannelapi.getResponse().isSuccessful())
        {
            LinkedList linkedlist = createchannelapi.getChannels();
            if (linkedlist != null && linkedlist.size() > 0)
            {
                Channel channel = (Channel)linkedlist.get(0);
                channelStore.addChannel(channel);
                HipuApplication.getInstance().addTag(channel.name);
                AppState.get().needsRefresh = true;
            }
        }
    }

    void handleChannelsResponse(RecommendChannelsRequest recommendchannelsrequest)
    {
        // On success, channels is cleared and refilled rather than replaced, so the same object
        // held by AppState and given to the adapter in setupList sees the new data.
        if (recommendchannelsrequest.getResult().isSuccessful() && recommendchannelsrequest.getResponse().isSuccessful())
        {
            LinkedList linkedlist = recommendchannelsrequest.getChannels();
            if (linkedlist != null)
            {
                channels.clear();
                channels.addAll(linkedlist);
                // Recommendations requested without a channel id are also copied into
                // AppState.recommendChannels, when that list exists.
                if (recommendchannelsrequest.getChannelId() == null && AppState.get().recommendChannels != null)
                {
                    AppState.get().recommendChannels.clear();
                    AppState.get().recommendChannels.addAll((LinkedList)channels.clone());
                }
                recommendAdapter.notifyDataSetChanged();
                hasRecommend = true;
                emptyRecommend.setVisibility(View.GONE);
            }
        } else
        {
            // Any failure sends a new request, so repeated failures stop only when retryCount runs
            // out.
            requestChannels();
        }
    }

    void handleRemoveResponse(DeleteChannelApi deletechannelapi)
    {
        if (deletechannelapi.getResult().isSuccessful() && deletechannelapi.getResponse().isSuccessful())
        {
            String as[] = deletechannelapi.getDeletedChannels();
            if (as != null && as.length > 0)
            {
                // Only the first deleted id is removed from the cache.
                channelStore.removeChannel(as[0]);
                AppState.get().needsRefresh = true;
            }
        }
    }

    private void requestChannels()
    {
        if (retryCount >= 0)
        {
            retryCount--;
            RecommendChannelsRequest recommendchannelsrequest = new RecommendChannelsRequest(requestListener);
            // The host must be a SidebarHomeActivity or the cast fails. A null activity passes the
            // cast, and the request then goes out without a channel id.
            SidebarHomeActivity sidebarhomeactivity = (SidebarHomeActivity)getActivity();
            if (sidebarhomeactivity != null)
            {
                String channelId = sidebarhomeactivity.getChannelId();
                // A null id and the two listed special ids aren't sent as the request's channel
                // id.
                if (channelId != null && !channelId.equals("-999") && !channelId.equals("-998"))
                    recommendchannelsrequest.setChannelId(channelId);
            }
            recommendchannelsrequest.dispatch();
        }
    }

    private void setupList()
    {
        AppState appstate = AppState.get();
        if (appstate.sidebarChannels == null)
            appstate.sidebarChannels = new LinkedList();
        channels = appstate.sidebarChannels;
        recommendAdapter = new ChannelPickAdapter(this, channels);
        listView.setAdapter(recommendAdapter);
        if (channels.size() < 1)
            requestChannels();
        // pendingList is only created here when it is missing.
        if (appstate.pendingList == null)
            appstate.pendingList = new LinkedList();
        listView.setOnItemClickListener(itemClickListener);
    }

    private void toggleSidebar()
    {
        FragmentActivity fragmentactivity = getActivity();
        if (fragmentactivity instanceof SidebarHomeActivity)
            ((SidebarHomeActivity)fragmentactivity).toggle();
    }

    /**
     * Subscribing sends a create request for the channel's id. Unsubscribing matches stored
     * channels by name, not by id, and sends one delete request per match using the stored id.
     * channelStore must already be set.
     */
    final void updateChannelSubscription(Channel channel, boolean subscribe)
    {
        if (subscribe)
        {
            CreateChannelApi createchannelapi = new CreateChannelApi(requestListener);
            createchannelapi.setChannelIds(new String[] {
                channel.id
            });
            createchannelapi.dispatch();
        } else
        {
            LinkedList linkedlist = channelStore.getChannels();
            if (linkedlist != null)
            {
                for (Object obj : linkedlist)
                {
                    Channel stored = (Channel)obj;
                    if (stored.name.equals(channel.name))
                    {
                        DeleteChannelApi deletechannelapi = new DeleteChannelApi(requestListener);
                        deletechannelapi.addChannelId(stored.id);
                        deletechannelapi.dispatch();
                    }
                }
            }
        }
    }

    public void notifyChannelsChanged()
    {
        // Does nothing before onCreateView has created the adapter.
        if (recommendAdapter != null)
            recommendAdapter.removeAddedItems();
    }

    public void onClick(View view)
    {
        // The search screen gets a fresh id registered with navigateTo, as in
        // RecommendItemClickListener.
        if (view.getId() == R.id.search)
        {
            Intent intent1 = new Intent(getActivity(), SearchChannelActivity.class);
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent1.putExtra("uuid", uuid);
            getActivity().startActivity(intent1);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } else if (view.getId() == R.id.more_header)
        {
            Intent intent = new Intent(getActivity(), MoreTopicsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            Analytics.logEvent(getActivity(), "launchMoreTopics");
        }
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Night mode is read once here, so a later change takes effect only when the view is
        // rebuilt.
        night = HipuApplication.getInstance().nightMode;
        if (night)
            contentView = layoutinflater.inflate(R.layout.sidebar_right_menu_content_night, viewgroup, false);
        else
            contentView = layoutinflater.inflate(R.layout.sidebar_right_menu_content, viewgroup, false);
        density = HipuApplication.getInstance().getDisplayMetrics().scaledDensity;
        ((SwipableVerticalLinearLayout)contentView).setOnSwipingListener(this);
        searchView = (TextView)contentView.findViewById(R.id.search);
        searchView.setOnClickListener(this);
        listView = (ListView)contentView.findViewById(R.id.listView1);
        searchContainer = contentView.findViewById(R.id.searchContainer);
        recommendTitleView = contentView.findViewById(R.id.txtRecommendTitle);
        // Below a scaled density of 2.0, the title text is set to 16.5 sp.
        if (density < 2.0F)
            ((TextView)recommendTitleView).setTextSize(16.5F);
        moreHeaderView = contentView.findViewById(R.id.more_header);
        moreHeaderView.setVisibility(View.GONE);
        emptyView = contentView.findViewById(R.id.emptyView);
        channelStore = AppState.get().getChannelCache();
        emptyRecommend = contentView.findViewById(R.id.empty_recommend);
        setupList();
        return contentView;
    }

    public void onResume()
    {
        super.onResume();
        // Clears the pushEnabled flag, which SidebarResponseListener sets after loading the user's
        // channels.
        if (HipuApplication.getInstance().pushEnabled)
            HipuApplication.getInstance().pushEnabled = false;
        // An empty adapter triggers a new request, still limited by retryCount; otherwise the list
        // just redraws.
        if (recommendAdapter != null)
            if (recommendAdapter.getCount() < 1)
                requestChannels();
            else
                recommendAdapter.notifyDataSetChanged();
        // The tip text is read once. If moreTopicTags is null, headerTipText stays null and is
        // read again on the next resume.
        if (headerTipText == null && headerTipView != null)
        {
            headerTipText = HipuApplication.getInstance().moreTopicTags;
            if (!TextUtils.isEmpty(headerTipText))
                headerTipView.setText(headerTipText);
        }
    }

    @Override
    public void onSwipeLeft()
    {
    }

    @Override
    public void onSwipeRight()
    {
        toggleSidebar();
    }

    public void reloadChannels()
    {
        channels = AppState.get().sidebarChannels;
        if (channels == null || channels.size() < 1)
        {
            // When there are no shared channels, the reload resets the budget to 3, which allows
            // four requests.
            retryCount = 3;
            requestChannels();
        } else
        {
            // When channels are present, the adapter is given the shared list and redrawn, with no
            // request sent.
            recommendAdapter.setSourceItems(channels);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    boolean night;
    float density;
    View emptyRecommend;
    View emptyView;
    boolean hasRecommend;
    String headerTipText;
    TextView headerTipView;
    ListView listView;
    View moreHeaderView;
    View recommendTitleView;
    TextView searchView;
    View contentView;
    ChannelCache channelStore;
    LinkedList channels;
    ChannelPickAdapter recommendAdapter;
    int retryCount;
    View searchContainer;
    boolean loadEnabled;
    boolean loading;
    View.OnClickListener clickListener;
    AdapterView.OnItemClickListener itemClickListener;
    TaskListener requestListener;
}
