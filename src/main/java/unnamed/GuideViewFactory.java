/*
 * Supplies image views to the view switcher for the guide. Each call builds a new ImageView from
 * the application context. The image is scaled to fit, and the view keeps its natural size,
 * centered in a FrameLayout parent.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.wellatro.financing.ui.guide.UserGuideActivity;

public class GuideViewFactory implements ViewSwitcher.ViewFactory {
	final UserGuideActivity activity;

	public GuideViewFactory(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(activity.getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return imageView;
	}
}
