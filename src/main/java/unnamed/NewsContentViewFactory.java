/*
 * Supplies the view switcher with a new NewsContentView, built on the news activity, each time the
 * switcher asks for a view.
 */
package unnamed;

import android.view.View;
import android.widget.ViewSwitcher;

import com.wellatro.financing.ui.content.NewsActivity;
import com.wellatro.financing.ui.content.NewsContentView;

public class NewsContentViewFactory implements ViewSwitcher.ViewFactory {
	final NewsActivity activity;

	public NewsContentViewFactory(NewsActivity a) {
		activity = a;
	}

	@Override
	public View makeView() {
		return new NewsContentView(activity);
	}
}
