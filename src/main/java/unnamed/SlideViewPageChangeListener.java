/*
 * Keeps the slide viewer's position label and currentIndex in step with the selected page. Scroll
 * events are ignored.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.wellatro.financing.ui.content.SlideViewActivity;

public class SlideViewPageChangeListener implements ViewPager.OnPageChangeListener {
	final SlideViewActivity activity;
	
	public SlideViewPageChangeListener(SlideViewActivity a) {
		activity = a;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// The index starts at zero, so selecting the first of five pages shows "1/5".
		activity.indexIndicator.setText(String.format("%d/%d", index + 1, activity.pageCount));
		activity.currentIndex = index;
	}
}
