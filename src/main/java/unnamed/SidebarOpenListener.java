/*
 * When the sliding menu starts opening, lets the left menu fragment refresh its profile and
 * channels, asks the news fragment, if there is one, for its news list, and logs an analytics
 * event.
 */
package unnamed;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class SidebarOpenListener implements SlidingMenu.OnOpenListener {

    final SidebarHomeActivity activity;

    public SidebarOpenListener(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        activity.leftMenuFragment.onLeftMenuShown();

        if (SidebarHomeActivity.getNewsFragment(activity) != null) {
            SidebarHomeActivity.getNewsFragment(activity).getNewsList();
        }
        Analytics.logEvent(activity, "leftSidebarOpen");
    }

}
