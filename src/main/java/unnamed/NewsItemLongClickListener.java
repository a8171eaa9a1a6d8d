/*
 * Opens a row's feedback panel on a long press, closing any other open panel first. It marks the
 * panel as the list's expanded view and records the press time on the list. Returning true
 * consumes the event, so no item click follows.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.NewsListView;

public class NewsItemLongClickListener implements AdapterView.OnItemLongClickListener {
  public NewsItemLongClickListener (NewsListView list) {
    listView = list;
  }

  final NewsListView listView;

  public boolean onItemLongClick (AdapterView av, View view, int pos, long l) {
    if (listView.expandedView != null) {
      NewsListView.hideExpandedView(listView);
    }

    NewsViewHolder vholder = (NewsViewHolder) view.getTag(R.id.channel_news_normal_item);
    vholder.toggleButton.setImageResource(R.drawable.feedback_trigger_up);
    TextView txtLike = (TextView) vholder.feedback.findViewById(R.id.txtLike);
    TextView txtUnlike = (TextView) vholder.feedback.findViewById(R.id.txtUnlike);
    NewsItem ni = null;
    // list positions include the header views
    if (((ListView) listView.getRefreshableView()).getHeaderViewsCount() > 1) {
      // Example: with one header, list position 5 maps to item 4; with more than one header, it
      // maps to item 3.
      ni = (NewsItem) NewsListView.getDataSource(listView).getItems().get(pos - 2);
    } else {
      ni = (NewsItem) NewsListView.getDataSource(listView).getItems().get(pos - 1);
    }
    NewsListView.updateListLikeIcon(listView, txtLike, ni.liked);
    NewsListView.updateUnlikeIcon(listView, txtUnlike);
    vholder.feedback.setVisibility(View.VISIBLE);
    listView.expandedView = vholder.feedback;
    listView.lastClickTime = System.currentTimeMillis();
    return true;
  }
}
