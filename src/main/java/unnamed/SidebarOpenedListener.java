/*
 * After the sliding menu has opened, acts only when the secondary menu is the one showing. It then
 * reloads the right menu fragment's channels, asks the news fragment, if there is one, for its
 * list, hides the tip overlay and logs an analytics event.
 */
package unnamed;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class SidebarOpenedListener implements SlidingMenu.OnOpenedListener {

    final SidebarHomeActivity activity;

    public SidebarOpenedListener(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened() {
        if (activity.slidingMenu.isSecondaryMenuShowing()) {
            activity.rightMenuFragment.reloadChannels();
            if (SidebarHomeActivity.getNewsFragment(activity) != null) {
                SidebarHomeActivity.getNewsFragment(activity).getNewsList();
            }
            SidebarHomeActivity.hideTipOverlay(activity);
            Analytics.logEvent(activity, "rightSidebarOpen");
        }
    }

}
