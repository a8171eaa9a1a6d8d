/*
 * Shows a news list for one channel or source type inside a NewsListView, and implements the
 * list's callbacks for the loading, empty and header-tip states. onCreateView reads the source
 * type and channel id from the arguments, and updateArguments later switches them and passes them
 * to the list. The shared AppState holds a pending scroll position and the best-news list, which
 * onResume checks. Most methods use listView directly, so they need onCreateView to have run;
 * loadData and getNewsList check for null first.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.NewsListView;

import java.util.LinkedList;

public class HomeNewsListFragment extends Fragment
    implements NewsListActionCallback
{

    public HomeNewsListFragment()
    {
        loadingView = null;
        channelId = null;
        previousChannelId = null;
        emptyTipView = null;
        emptyImageView = null;
        emptyTextView = null;
        headerTipView = null;
    }

    public void loadData()
    {
        if (listView != null)
            listView.refreshData();
    }

    public void refreshList()
    {
        // Unlike loadData, this has no null check, so call it only once the view exists.
        listView.refreshData();
    }

    public LinkedList getNewsList()
    {
        return listView != null ? listView.getNewsList() : null;
    }

    /**
     * The id is passed as the single parameter and is handled on a background thread by
     * RemoveChannelTask.
     */
    public void removeChannelFromHistory(String s)
    {
        (new RemoveChannelTask(this)).execute(new String[] {
            s
        });
    }

    public void scrollTo(int i)
    {
        listView.setSelectedPosition(i);
    }

    @Override
    public void showLoading(boolean show)
    {
        if (loadingView != null)
            if (show)
                loadingView.setVisibility(View.VISIBLE);
            else
                loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyTip(boolean show)
    {
        if (emptyTipView != null)
        {
            if (show)
            {
                emptyTipView.setVisibility(View.VISIBLE);
                // Source type 1 gets the popular-news empty picture and text; every other type
                // gets the channel-news ones.
                if (sourceType == 1)
                {
                    emptyImageView.setImageResource(R.drawable.empty_popular_news);
                    emptyTextView.setText(R.string.empty_popular_news);
                } else
                {
                    emptyImageView.setImageResource(R.drawable.empty_chn_news);
                    emptyTextView.setText(R.string.empty_chn_news);
                }
            } else
            {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showText(String s)
    {
        headerTipView.setText(s);
        headerTipView.setVisibility(View.VISIBLE);
        headerTipView.postDelayed(new HomeHeaderTipHider(this), 4000L);
    }

	public void updateArguments(Bundle bundle) {
		if (bundle != null) {
			// The old id and type are saved before being overwritten, so the check below can
			// compare them with the new channel.
			previousChannelId = channelId;
			previousSourceType = sourceType;
			sourceType = bundle.getInt("source_type");
			// Bundle.getInt gives 0 for a missing key, and -1 is mapped to 0 as well, so both
			// cases end up as type 0.
			if (sourceType == -1)
				sourceType = 0;
			channelId = bundle.getString("channelid");
			// Before the view exists the list isn't told; onCreateView reads getArguments again
			// instead.
			if (listView != null) {
				listView.setParams(sourceType, bundle);
			}
			// When leaving a type-0 channel with a non-empty id for another channel, that channel
			// is handed to RemoveChannelTask.
			if (previousSourceType == 0 && !TextUtils.isEmpty(previousChannelId)
					&& !previousChannelId.equals(channelId))
				removeChannelFromHistory(previousChannelId);
		}
	}

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        super.onCreateView(layoutinflater, viewgroup, bundle);
        View view;
        if (HipuApplication.getInstance().nightMode)
            view = layoutinflater.inflate(R.layout.news_list_fragment_layout_night, viewgroup, false);
        else
            view = layoutinflater.inflate(R.layout.news_list_fragment_layout, viewgroup, false);
        // getArguments must be non-null here.
        Bundle args = getArguments();
        sourceType = args.getInt("source_type");
        if (sourceType == -1)
            sourceType = 0;
        channelId = args.getString("channelid");
        loadingView = view.findViewById(R.id.loadingAnimation);
        listView = (NewsListView)view.findViewById(R.id.listView1);
        listView.setStatusListener(this);
        listView.setParams(sourceType, args);
        emptyImageView = (ImageView)view.findViewById(R.id.imgEmpty);
        emptyTextView = (TextView)view.findViewById(R.id.txtEmpty);
        emptyTipView = view.findViewById(R.id.emptyTip);
        headerTipView = (TextView)view.findViewById(R.id.headerTips);
        return view;
    }

	public void onResume() {
		super.onResume();
		// pendingPosition is -1 when nothing is pending. It is reset after use, so the scroll
		// happens only once.
		int i = AppState.get().pendingPosition;
		if (i >= 0) {
			scrollTo(i);
			AppState.get().pendingPosition = -1;
		}
		// For source type 1 the list reloads only when the shared best-news list is missing or
		// empty.
		if (sourceType == 1) {
			LinkedList linkedlist = AppState.get().bestNewsList;
			if (linkedlist == null || linkedlist.size() < 1)
				listView.refreshData();
		}
		listView.refreshAdapter();
	}

    public void onStop()
    {
        super.onStop();
        // Cancels the list's pending callbacks once the fragment stops.
        listView.cancelCallbacks();
    }

    private static final String TAG = HomeNewsListFragment.class.getName();
    private String channelId;
    ImageView emptyImageView;
    TextView emptyTextView;
    View emptyTipView;
    TextView headerTipView;
    private NewsListView listView;
    View loadingView;
    private String previousChannelId;
    private int previousSourceType;
    private int sourceType;
}
