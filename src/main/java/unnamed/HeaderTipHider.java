/*
 * Posted by NewsListFragment.showText; hides the header tip view three seconds after the text
 * appears.
 */
package unnamed;

import android.view.View;

class HeaderTipHider implements Runnable {
    final NewsListFragment owner;
    HeaderTipHider(NewsListFragment f) {
        owner = f;
    }
    @Override
    public void run() {
        owner.headerTipsView.setVisibility(View.GONE);
    }
}
