/*
 * Supplies the single page of the welcome slide pager. The page is inflated once and kept in the
 * activity's pages array, so the same view is added back whenever the pager asks again.
 * isViewFromObject depends on instantiateItem returning the view itself as the page key.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideSlideActivity;

public class SlidePagerAdapter extends PagerAdapter {
    final UserGuideSlideActivity activity;

    /**
     * The GuidePageChangeListener argument is not used.
     */
    public SlidePagerAdapter(UserGuideSlideActivity activity, GuidePageChangeListener guide) {
        this(activity);
    }

    private SlidePagerAdapter(UserGuideSlideActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return 1;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // pages is indexed by position and needs a slot for each page; a cached view is reused
        // rather than inflated again.
        if (activity.pages[position] == null) {
            View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.guide_slide_item, container, false);
            ImageButton startButton = (ImageButton) pageView.findViewById(R.id.btnStart);
            activity.pages[position] = pageView;
        }
        // The view is inserted at index position in the container; destroyItem removes the same
        // cached view.
        container.addView(activity.pages[position], position);
        return activity.pages[position];
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(activity.pages[position]);
    }
}
