/*
 * Handles the sliding menu closing. When AppState flags a refresh, it reloads the left menu's
 * channels, notifies the right menu, refreshes the news list for source type 1, then clears the
 * flag. Tips are shown on every close.
 */
package unnamed;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class SidebarClosedListener implements SlidingMenu.OnClosedListener {

    final SidebarHomeActivity activity;

    public SidebarClosedListener(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        if (AppState.getInstance().needsRefresh) {
            activity.leftMenuFragment.ensureChannelsLoaded();
            activity.rightMenuFragment.notifyChannelsChanged();
            if (SidebarHomeActivity.getSourceType(activity) == 1) {
                SidebarHomeActivity.getNewsFragment(activity).refreshList();
            }
            AppState.getInstance().needsRefresh = false;
            // Clearing menuOpen here stops the check below from refreshing the news list a second
            // time in the same close.
            activity.menuOpen = false;
        }

        if ((activity.menuOpen) && (SidebarHomeActivity.getSourceType(activity) == 1)) {
            SidebarHomeActivity.getNewsFragment(activity).refreshList();
        }

        SidebarHomeActivity.showTips(activity);
    }

}
