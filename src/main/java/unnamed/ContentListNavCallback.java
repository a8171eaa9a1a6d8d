/*
 * Closes the content list on a right swipe, replacing the default exit animation with a slide to
 * the right; a left swipe does nothing.
 */
package unnamed;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.lists.ContentListActivity;

public class ContentListNavCallback implements SwipeListener {
    final ContentListActivity activity;

    public ContentListNavCallback(ContentListActivity activity) {
        this.activity = activity;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
        activity.finish();
        activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }
}
