/*
 * Hides the home fragment's header tip; showText posts it to run 4000 ms after the tip is shown.
 */
package unnamed;

import android.view.View;

class HomeHeaderTipHider
    implements Runnable
{

    HomeHeaderTipHider(HomeNewsListFragment homeFragment)
    {
        fragment = homeFragment;
    }

    public void run()
    {
        fragment.headerTipView.setVisibility(View.GONE);
    }

    final HomeNewsListFragment fragment;
}
