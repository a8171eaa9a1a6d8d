/*
 * On a right swipe, opens the sliding menu's secondary menu with animation and hides the tip
 * overlay; left swipes are ignored.
 */
package unnamed;

import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class SidebarSecondaryMenuListener implements SwipeListener {

    final SidebarHomeActivity activity;

    public SidebarSecondaryMenuListener(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeRight() {
        activity.slidingMenu.showSecondaryMenu(true);
        SidebarHomeActivity.hideTipOverlay(activity);
    }

}
