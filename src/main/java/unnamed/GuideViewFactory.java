package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.wellatro.financing.ui.guide.UserGuideActivity;

/**
 * Builds guide images centered at natural size.
 */
public class GuideViewFactory implements ViewSwitcher.ViewFactory {
	final UserGuideActivity activity;

	public GuideViewFactory(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(activity.getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// -2 is WRAP_CONTENT for both width and height.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		return imageView;
	}
}
