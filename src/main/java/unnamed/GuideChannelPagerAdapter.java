/*
 * Pages the guide channel list in grids of twelve. Each page's frame is built on first use and
 * cached in the activity's pageFrames array, so later visits add the same view back. Each new grid
 * gets a ChannelGridAdapter, whose type comes from the page position, and a
 * GuideChannelItemClickListener bound to this adapter.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideAddChannelActivity;

public class GuideChannelPagerAdapter extends PagerAdapter {
	final UserGuideAddChannelActivity activity;
	
	public GuideChannelPagerAdapter(UserGuideAddChannelActivity a) {
		activity = a;
	}

	@Override
	public void destroyItem(ViewGroup parent, int position, Object obj) {
		// The frame stays cached in pageFrames after it is removed, so instantiateItem reuses it
		// instead of inflating it again.
		parent.removeView(activity.pageFrames[position]);
	}

	@Override
	public int getCount() {
		// This is ceiling division by twelve. 12 channels give 11/12+1 = 1 page and 13 give
		// 12/12+1 = 2. An empty list gives -1/12+1 = 1, because Java integer division truncates
		// toward zero.
		return (activity.channels != null)? (activity.channels.size() - 1) / 12 + 1: 0;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		if (activity.pageFrames[position] == null) {
	        FrameLayout layout = (FrameLayout)LayoutInflater.from(parent.getContext()).
	        		inflate(R.layout.guide_chns_grid_layout, parent, false);
	        // The tag image in the layout is hidden on every guide page.
	        ImageView imageView = (ImageView)layout.findViewById(R.id.imgGuideTag);
	        imageView.setVisibility(ImageView.GONE);
			activity.pageFrames[position] = layout;
	        GridView grid = (GridView)layout.findViewById(R.id.grid);
			int type;
			// Pages 1 and 2 get grid types 1 and 2. Page 0, and any page after 2, gets type 0.
			switch (position) {
				case 1: 
					type = 1;
					break;
				case 2:
					type = 2;
					break;
				default:
					type = 0;
					break;
			}
			grid.setAdapter(new ChannelGridAdapter(activity, type));
			grid.setOnItemClickListener(new GuideChannelItemClickListener(this));
		}
		// The pager places pages by their position, not by child order.
		parent.addView(activity.pageFrames[position]);
		return activity.pageFrames[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
}
