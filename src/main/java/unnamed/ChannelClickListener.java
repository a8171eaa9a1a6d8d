/*
 * Opens the content list for a related-channel tag tapped in a news row, then logs the click. The
 * tapped view's tag is the key/value pair attached by the list adapter. Its key becomes the
 * channel id and its value the channel name, and a tag with a null or empty key does nothing.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.lists.ContentListActivity;
import com.wellatro.financing.ui.widgets.NewsListView;

import java.util.UUID;

public class ChannelClickListener implements View.OnClickListener {
  public ChannelClickListener (NewsListView list) {
    listView = list;
  }

  final NewsListView listView;

  public void onClick (View v) {
    KeyValuePair tag = (KeyValuePair) v.getTag();
    if (tag != null && !TextUtils.isEmpty(tag.key)) {
      Intent intent = new Intent(v.getContext(), ContentListActivity.class);
      intent.putExtra("source_type", 0);
      intent.putExtra("channelid", tag.key);
      intent.putExtra("channelname", tag.value);
      // A new random id is both registered with the application's navigation and put in the
      // intent, so the app and the opened screen share one identifier.
      String uuid = UUID.randomUUID().toString();
      HipuApplication.getInstance().navigateTo(uuid);
      intent.putExtra("uuid", uuid);

      v.getContext().startActivity(intent);

      // log user action
      UserActionEvent event = new UserActionEvent();
      String sourceName = tag.key;
      String cSourceType = "news_list";
      String pageId = "newsListView";
      String pageview = null;
      event.clickRelateChannel(listView.getContext(), sourceName, pageview, cSourceType, pageId, null);
    }
  }
}
