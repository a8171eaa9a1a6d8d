/*
 * Builds one SlideViewItem page per image URL when the pager asks for it. The page is added to the
 * pager and starts loading its image, and loading is cancelled when the pager drops the page. The
 * page count comes from the activity and can be larger than the URL list; those extra positions
 * get no view.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.financing.ui.content.SlideViewActivity;
import com.wellatro.financing.ui.content.SlideViewItem;

public class SlideViewPagerAdapter extends PagerAdapter {
	final SlideViewActivity activity;
	
	public SlideViewPagerAdapter(SlideViewActivity a) {
		activity = a;
	}

	public View createPage(ViewGroup parent, int position) {
		String url;
		try {
			// A position past the end of the list returns null instead of a page, and destroyItem
			// later skips it.
			url = (String)activity.imageUrls.get(position);
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}
		// A null entry falls back to the activity's single url.
		if (url == null)
			url = activity.url;
		
		SlideViewItem item = new SlideViewItem(parent.getContext());
		item.getImageView().setOnClickListener(activity);
		parent.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The item is added to the parent before loading starts, and the news docId goes along
		// with the URL.
		item.setImageUrl(url, activity.news.docId);
		
		item.setTag(Integer.valueOf(position));
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		SlideViewItem item = (SlideViewItem)object;
		// An extra position past the URL list had no page to remove.
		if (item == null)
			return;
		// Cancelling before removal stops a download from updating a page that is no longer shown.
		item.cancelLoading();
		container.removeView(item);
	}

	@Override
	public int getCount() {
		return activity.pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int index) {
		return createPage(parent, index);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
