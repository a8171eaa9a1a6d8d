/*
 * Opens the article screen for a tapped news row and records the click. If a feedback panel is
 * open, the tap only closes it. Otherwise the row's position tag selects the item, and the intent
 * is filled with the list's channel and query settings. The full item list is handed to AppState,
 * and the click is logged with the ids of the visible items and sent as a real-time log request.
 * Finally the article screen starts with a slide-in transition.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.content.NewsActivity;
import com.wellatro.financing.ui.widgets.NewsListView;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.UUID;

public class NewsItemClickListener implements AdapterView.OnItemClickListener {
  public NewsItemClickListener (NewsListView list) {
    listView = list;
  }

  final NewsListView listView;

  public void onItemClick (AdapterView adapterView, View view, int index, long l) {
    if (listView.expandedView != null) {
      NewsListView.hideExpandedView(listView);
      return;
    }

    // The row view's plain tag is its data-source position, set by the adapter when it bound the
    // row.
    int pos = (Integer) view.getTag();
    NewsItem ni = (NewsItem) NewsListView.getDataSource(listView).getItems().get(pos);
    if (ni == null) {
      return;
    }
    Intent intent = new Intent(listView.getContext(), NewsActivity.class);
    String id = ni.docId;
    intent.putExtra("docid", id);
    intent.putExtra("index", pos);
    intent.putExtra("source_type", NewsListView.getChannelType(listView));
    intent.putExtra("channelid", NewsListView.getChannelId(listView));
    intent.putExtra("keywords", NewsListView.getKeywords(listView));
    intent.putExtra("wordId", NewsListView.getWordId(listView));
    intent.putExtra("sourcename", NewsListView.getSourceName(listView));
    intent.putExtra("index", pos);
    intent.putExtra("params", NewsListView.getParams(listView));

    String uuid = UUID.randomUUID().toString();
    HipuApplication.getInstance().navigateTo(uuid);
    intent.putExtra("uuid", uuid);

    LinkedList news = NewsListView.getDataSource(listView).getItems();
    // AppState keeps a reference to the same list object, not a copy.
    AppState.getInstance().tempList = news;

    // Log user actions
    UserActionEvent event = new UserActionEvent();
    ListView lview = (ListView) listView.getRefreshableView();
    // Visible positions count the header rows, which the news list does not hold.
    int start = lview.getFirstVisiblePosition() - lview.getHeaderViewsCount();
    int end = lview.getLastVisiblePosition() - lview.getHeaderViewsCount();
    String docsNewsIds[] = null;
    String docssourceNames[] = null;
    // Example: first and last visible positions 3 and 9 with one header give start 2 and end 8, so
    // six slots are filled from items 2 to 7. Indexes outside the list leave their slot null, and
    // when end minus start is 1 or less no arrays are built.
    if (end - start > 1 && news != null) {
      // handle those visible items
      docsNewsIds = new String[end - start ];
      if (NewsListView.getChannelType(listView) == 1) {
        docssourceNames = new String[end - start ];
      }
      for (int i = start; i < end; i++) {
        if (i < 0 || i >= news.size()) {
          continue;
        }
        NewsItem docNewsItem = (NewsItem) news.get(i);
        docsNewsIds[i - start] = docNewsItem.docId;
        if (NewsListView.getChannelType(listView) == 1) {
          docssourceNames[i - start] = docNewsItem.channelId;
        }
      }
    }

    String csourceName = NewsListView.getChannelId(listView);
    // When the list has no channel id, the item's own channel is used.
    if (TextUtils.isEmpty(csourceName) && ni != null) {
      csourceName = ni.channelId;
    }

    String cSourceType = ViewNames.getListViewName(NewsListView.getChannelType(listView));
    event.clickDoc(listView.getContext(), id, csourceName, NewsListView.getKeywords(listView), cSourceType, docsNewsIds, docssourceNames, null);

    RealTimeLogRequest rlr = new RealTimeLogRequest(null);
    rlr.addClickEvent(id, csourceName, cSourceType);
    rlr.dispatch();

    listView.getContext().startActivity(intent);

    Context context = listView.getContext();
    try {
      // The call goes through reflection because the context is typed only as Context. If that
      // method is missing, the exception is printed and the screen opens without the custom
      // animation.
      Method method = context.getClass().getMethod("overridePendingTransition", int.class, int.class);
      if (method != null) {
        method.invoke(context, R.anim.slide_in_right, R.anim.stay);
      }
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
    return;
  }
}
