/*
 * Completes a row's collapse animation: when it ends, the row view is fixed at the target height
 * and the item at the stored position is removed from the list's adapter.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.wellatro.financing.ui.widgets.NewsListView;

public class HeightAnimationListener implements Animation.AnimationListener {
  final NewsListView listView;
  final int targetHeight;
  final int position;
  final View targetView;

  public HeightAnimationListener (NewsListView list, View view, int aTargetHeight, int aPosition) {
    listView = list;
    targetView = view;
    targetHeight = aTargetHeight;
    position = aPosition;
  }

  /**
   * Start and repeat need no handling; all the work happens here at the end.
   */
  public void onAnimationEnd (Animation arg0) {
    ViewGroup.LayoutParams lp = targetView.getLayoutParams();
    lp.height = targetHeight;
    targetView.requestLayout();
    NewsListView.removeAdapterItem(listView, position);
  }

  public void onAnimationRepeat (Animation arg0) {
  }

  public void onAnimationStart (Animation arg0) {
  }
}
