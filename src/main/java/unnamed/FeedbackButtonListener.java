/*
 * Handles the like and dislike buttons inside a row's feedback panel. The button's tag is the
 * row's view holder, and the panel's own tag holds the item's position; the list adapter sets
 * both. Either press closes the panel and clears the list's expanded-panel marker. A like press
 * flips the item's liked flag, its count, the app-wide like total and the locally saved copy, then
 * sends the change to the server. A dislike press sends the dislike and animates the row out of
 * the list.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.NewsListView;

public class FeedbackButtonListener implements View.OnClickListener {
  public FeedbackButtonListener (NewsListView list) {
    listView = list;
  }

  final NewsListView listView;

  public void onClick (View view) {
    NewsViewHolder vholder = (NewsViewHolder) view.getTag();
    if (vholder != null) {
      View fbHolder = vholder.feedback;
      fbHolder.setVisibility(View.GONE);
      // This is the index into the data source's item list, the same position the adapter passed
      // to getItem when binding the row.
      int pos = (Integer) fbHolder.getTag();

      listView.expandedView = null;
      // When the app is not in the foreground, only a toast appears and the item is left
      // unchanged.
      if (!HipuApplication.getInstance().isForeground()) {
        Toast.makeText(listView.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
      } else {
        NewsItem ni = (NewsItem) NewsListView.getDataSource(listView).getItems().get(pos);
        if (view.getId() == R.id.txtLike) {
          if (ni.liked) {
            ni.liked = false;
            ni.likeCount--;

            if (listView.nightMode) {
              vholder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small_nt, 0, 0, 0);
            } else {
              vholder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small, 0, 0, 0);
            }
            // The shared like total in AppState moves in step with the item's own count: down
            // here, up in the other branch.
            AppState.getInstance().likeCount--;

            NewsDatabase.deleteRecommendDoc(ni.docId);
          } else {
            ni.liked = true;
            ni.likeCount++;

            vholder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small_on, 0, 0, 0);
            AppState.getInstance().likeCount++;

            NewsDatabase.saveRecommendDoc(ni);
            ToastUtil.show(listView.getContext(), R.string.feedback_like_tip);
          }
          NewsListView.updateLikeIcon(listView, vholder.likeCount, ni.liked);
          LikeNewsApi likeNewsApi = new LikeNewsApi(listView.requestListener);
          // The server call is made after the local state has already changed, so the row updates
          // at once; the outcome goes to the list's request listener.
          likeNewsApi.likeNews(ni.docId, NewsListView.getChannelId(listView), NewsListView.getChannelType(listView), false, null);
          likeNewsApi.dispatch();

          UserActionEvent event = new UserActionEvent();
          event.likeNews(listView.getContext(), ni.docId, NewsListView.getChannelId(listView), ViewNames.getListViewName(NewsListView.getChannelType(listView)));

          // The label hides once the count reaches zero; for example, unliking an item that had
          // one like leaves 0 and a hidden label.
          vholder.likeCount.setText(String.valueOf(ni.likeCount));
          if (ni.likeCount > 0) {
            vholder.likeCount.setVisibility(View.VISIBLE);
          } else {
            vholder.likeCount.setVisibility(View.GONE);
          }
        } else {
          fbHolder.setVisibility(View.GONE);

          ToastUtil.show(listView.getContext(), R.string.feedback_dislike_tip);
          DislikeNewsApi dislikeNewsApi = new DislikeNewsApi(listView.requestListener);
          dislikeNewsApi.dislikeNews(ni.docId, NewsListView.getChannelId(listView), NewsListView.getChannelType(listView), -1, false, null);
          dislikeNewsApi.dispatch();

          UserActionEvent event = new UserActionEvent();
          event.deleteNews(listView.getContext(), ni.docId, NewsListView.getChannelId(listView), "newsListView");

          ListView lview = (ListView) listView.getRefreshableView();
          int start = lview.getFirstVisiblePosition();

          // child views are shifted by the header views
          View newView = lview.getChildAt(pos - start + 1);
          // Example: item 7 with first visible position 5 picks child 3, or child 4 when the list
          // has more than one header.
          if (lview.getHeaderViewsCount() > 1) {
            newView = lview.getChildAt(pos - start + 2);
          }

          NewsListView.animateOutView(listView, newView, pos);
        }
      }
    }
  }
}
