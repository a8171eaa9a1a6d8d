/*
 * Starts loading the next page as the list nears its end. When a touch scroll starts, it closes
 * any open feedback panel and dismisses the question popup. The last scroll state is kept so that
 * onScroll can skip loading while a finger is dragging.
 */
package unnamed;

import android.widget.AbsListView;

import com.wellatro.financing.ui.widgets.NewsListView;

import java.util.LinkedList;

public class NewsListScrollListener implements android.widget.AbsListView.OnScrollListener {
  int scrollState;

  public NewsListScrollListener (NewsListView list) {
    listView = list;
    scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
  }

  final NewsListView listView;

  public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (NewsListView.getDataSource(listView) != null) {
      LinkedList news = NewsListView.getDataSource(listView).getItems();
      // load more when the end of the list comes near
      if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && news != null && firstVisibleItem + visibleItemCount > news.size() - 20 && !NewsListView.getDataSource(listView).loading && firstVisibleItem > 2) {
        NewsListView.getDataSource(listView).loadNextPage();
      }
    }
  }

  public void onScrollStateChanged (AbsListView view, int iscrollState) {
    scrollState = iscrollState;
    if (iscrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && listView.expandedView != null) {
      NewsListView.hideExpandedView(listView);
    }
    if (iscrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && listView.questionPopup != null) {
      listView.questionPopup.dismiss();
      listView.questionPopup = null;
    }
  }
}
