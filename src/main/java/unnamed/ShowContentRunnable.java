/*
 * When run, tells the home activity's sliding menu to show the main content in place of any open
 * menu.
 */
package unnamed;

import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class ShowContentRunnable implements Runnable {

    final SidebarHomeActivity activity;

    public ShowContentRunnable(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getSlidingMenu().showContent();
    }

}
