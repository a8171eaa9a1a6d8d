/*
 * Opens or closes a row's feedback panel when its toggle button is tapped. The list's single
 * expandedView field means at most one panel is marked open. The button carries the row's view
 * holder and position as tags set by the list adapter.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.NewsListView;

public class FeedbackToggleListener implements View.OnClickListener {
  public FeedbackToggleListener (NewsListView list) {
    listView = list;
  }

  final NewsListView listView;

  public void onClick (View view) {
    NewsViewHolder holder = (NewsViewHolder) view.getTag(R.id.channel_news_normal_item);
    // Tapping the toggle of the row whose panel is already marked open closes that panel.
    if (holder.feedback == listView.expandedView) {
      NewsListView.updateToggleButton(listView, (ImageButton) view, true);
      holder.feedback.setVisibility(View.GONE);
      listView.expandedView = null;
    } else {
      // Any other open panel is closed first; if this row's own panel is still visible after that,
      // it is closed rather than opened.
      NewsListView.hideExpandedView(listView);
      if (holder.feedback.getVisibility() == View.VISIBLE) {
        holder.feedback.setVisibility(View.GONE);
        NewsListView.updateToggleButton(listView, (ImageButton) view, true);
        listView.expandedView = null;
      } else {
        NewsListView.updateToggleButton(listView, (ImageButton) view, false);
        int pos = (Integer) view.getTag(R.id.btnToggle);
        TextView txtLike = (TextView) holder.feedback.findViewById(R.id.txtLike);
        TextView txtUnlike = (TextView) holder.feedback.findViewById(R.id.txtUnlike);
        NewsItem ni = null;
        ni = (NewsItem) NewsListView.getDataSource(listView).getItems().get(pos);

        NewsListView.updateListLikeIcon(listView, txtLike, ni.liked);
        NewsListView.updateUnlikeIcon(listView, txtUnlike);
        holder.feedback.setVisibility(View.VISIBLE);
        listView.expandedView = holder.feedback;

        // The analytics event is logged only when a panel opens.
        Analytics.logEvent(listView.getContext(), "openFeedback");
      }
    }
  }
}
