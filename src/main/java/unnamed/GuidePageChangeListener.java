/*
 * Forwards each settled page selection from the ViewPager to the guide activity through its static
 * callSelectPage. Scroll offsets and scroll-state changes are ignored.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.wellatro.financing.ui.guide.UserGuideSlideActivity;

/**
 * Page listener of the guide slides: passes the selected page to the activity.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	final UserGuideSlideActivity activity;

	public GuidePageChangeListener(UserGuideSlideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The activity is passed in because callSelectPage is static. Position is the zero-based
		// index of the newly selected page.
		UserGuideSlideActivity.callSelectPage(activity, position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
