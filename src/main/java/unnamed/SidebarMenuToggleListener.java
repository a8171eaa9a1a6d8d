/*
 * On a left swipe, toggles the activity's sliding menu and hides the tip overlay; right swipes do
 * nothing.
 */
package unnamed;

import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class SidebarMenuToggleListener implements SwipeListener {

    final SidebarHomeActivity activity;

    public SidebarMenuToggleListener(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwipeLeft() {
        activity.slidingMenu.toggle();
        SidebarHomeActivity.hideTipOverlay(activity);
    }

    @Override
    public void onSwipeRight() {
    }

}
