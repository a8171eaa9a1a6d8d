/*
 * Opens a ContentListActivity for the tapped search result. The row's Channel tag chooses the
 * mode. An id that starts with the keyword prefix built by SearchResultAdapter starts a free
 * keyword search (source type 3) using the edit box text; any other id opens that channel (source
 * type 0). Each path records its click event, then a new random navigation id is registered with
 * the application and passed in the intent before the screen starts with a slide-in animation.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.lists.ContentListActivity;
import com.wellatro.financing.ui.search.SearchChannelActivity;

import java.util.UUID;

public class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final SearchChannelActivity activity;

    public SearchItemClickListener(SearchChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> lst, View holder, int pos, long id) {

        Intent i = new Intent(activity, ContentListActivity.class);

        // Rows without a tag are ignored and no screen opens.
        if (null != holder.getTag()) {

            Channel channel = (Channel) holder.getTag();

            if (null == channel || TextUtils.isEmpty(channel.name))
                return;

            // SearchResultAdapter builds the keyword row's id as this prefix plus the typed text,
            // so a match marks the keyword row.
            if (channel.id.startsWith("zzzzzz")) {

                // keyword entry
                i.putExtra("source_type", 3);
                // This reads the current edit box rather than channel.name; both held the typed
                // text when the row was built, but the box may have changed since.
                String keywords = activity.keywordEdit.getText().toString();
                i.putExtra("keywords", keywords);
                i.putExtra("display", keywords);

                new UserActionEvent().clickWord(activity, keywords, null, null,
                        "searchChnlForKeywordView");

            } else {
                i.putExtra("source_type", 0);
                i.putExtra("channelid", channel.id);
                i.putExtra("channelname", channel.name);
                new UserActionEvent().clickChannel(activity, channel.id, null, null,
                        "searchChannelView");
            }

            // The same uuid is registered with the application and sent in the intent, linking the
            // new screen to this navigation.
            final String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            i.putExtra("uuid", uuid);

            activity.startActivity(i);

            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

        }

    }

}
