/*
 * Opens a content list for the tapped topic. It reads the channel from the view's tag, logs the
 * click to analytics and as a user action from the more-topics view, then starts the list activity
 * with a fresh UUID registered through navigateTo.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.lists.ContentListActivity;

import java.util.UUID;

class TopicItemClickListener implements View.OnClickListener {

    final TopicListAdapter adapter;

    TopicItemClickListener(TopicListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // TopicListAdapter.getView sets this tag on the title view; a view without it would make
        // item.id below throw.
        Channel item = (Channel) view.getTag();

        Intent intent = new Intent(adapter.activity, ContentListActivity.class);
        intent.putExtra("source_type", 0);
        intent.putExtra("channelid", item.id);
        intent.putExtra("channelname", item.name);
        Analytics.logEvent(adapter.activity, "clickTopicListChannel");
        new UserActionEvent().clickChannel(adapter.activity, item.id, null, null, "moreTopicView");
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }

}
