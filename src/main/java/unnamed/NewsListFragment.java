/*
 * Hosts a NewsListView and acts as its status callback. onCreateView inflates the day or night
 * layout and passes the source type and fragment arguments to the list. The callback methods show
 * a loading animation, an empty-state view or a header tip that hides itself after three seconds.
 * onResume applies a source type left pending in AppState and refreshes the adapter, and onStop
 * cancels the list's pending callbacks.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseFragmentActivity;
import com.wellatro.financing.ui.widgets.NewsListView;

import java.util.LinkedList;

public class NewsListFragment extends Fragment implements NewsListActionCallback {
    private static final String TAG = NewsListFragment.class.getName();

    private NewsListView newsListView;
    private View loadingView = null;
    View emptyTipView = null;
    ImageView emptyImage = null;
    TextView emptyText = null;
    /**
     * Package-visible so HeaderTipHider can hide it.
     */
    TextView headerTipsView = null;
    private HipuBaseFragmentActivity activity = null;

    public void refresh() {
        newsListView.refreshData();
    }

    public void loadSource(int source_type) {
        // Switches the list to another source type but keeps the same fragment arguments.
        newsListView.setParams(source_type, getArguments());
    }

    @Override
    public void showText(String text) {
        headerTipsView.setText(text);
        headerTipsView.setVisibility(View.VISIBLE);
        // Each call posts its own hider. With a second text shown two seconds after the first, the
        // first hider hides it after one second.
        headerTipsView.postDelayed(new HeaderTipHider(this), 3000L);
    }

    @Override
    public void showLoading(boolean show) {
    	// Only this callback checks for a missing view; showText and showEmptyTip need
    	// onCreateView to have run first.
    	if (loadingView != null){
	        if (show) {
	            loadingView.setVisibility(View.VISIBLE);
	        } else {
	        	loadingView.setVisibility(View.GONE);
	        	
	        }
    	}
    	
    }

    /**
     * Returns null before the view exists.
     */
    public LinkedList getNewsList() {
        if (newsListView != null) {
            return newsListView.getNewsList();
        } else {
            return null;
        }
    }

    /**
     *
     * @param show
     *            sets whether the empty page should be shown on the foreground.
     */
    @Override
    public void showEmptyTip(boolean show) {
        if (show) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The hosting activity must extend the app's base fragment activity, or this cast throws
        // ClassCastException.
        activity = (HipuBaseFragmentActivity) this.getActivity();
        View v = null;
        if (HipuApplication.getInstance().nightMode) {
            v = inflater.inflate(R.layout.news_list_fragment_layout_night,
                    container, false);
        } else {
            v = inflater.inflate(R.layout.news_list_fragment_layout, container,
                    false);
        }
        Bundle args = this.getArguments();
        // Fragment arguments must be set, since args is used without a null check; a type of -1 is
        // replaced by 0.
        int type = args.getInt("source_type");
        if (type == -1) type = 0;
        loadingView = v.findViewById(R.id.loadingAnimation);
        newsListView = (NewsListView) v.findViewById(R.id.listView1);
        newsListView.setStatusListener(this);
        newsListView.setParams(type, args);
        emptyImage = (ImageView) v.findViewById(R.id.imgEmpty);
        emptyText = (TextView) v.findViewById(R.id.txtEmpty);
        emptyTipView = v.findViewById(R.id.emptyTip);
        headerTipsView = (TextView) v.findViewById(R.id.headerTips);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int newType = AppState.getInstance().pendingSourceType;
        // Only positive pending types are applied, then reset to -1 so they apply once; a pending
        // 0 is ignored.
        if (newType > 0) {
            this.loadSource(newType);
            AppState.getInstance().pendingSourceType = -1;
        }
        newsListView.refreshAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops list callbacks from firing while the fragment is not visible.
        newsListView.cancelCallbacks();
    }

}
