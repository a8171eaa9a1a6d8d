/*
 * Handles taps on a topic's flag button. It flips the tagged channel's hidden flag, swaps the icon
 * to match and subscribes or unsubscribes the channel through the adapter's activity.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.sidebar.MoreTopicsActivity;

class TopicFlagClickListener implements View.OnClickListener {

    final TopicListAdapter adapter;

    TopicFlagClickListener(TopicListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Channel item = (Channel) view.getTag();
        if (item != null) {
            // After the flip, true means the topic has just been added, shown with the added icon,
            // and false means it has been removed.
            item.hidden = !item.hidden;
            ImageButton img = (ImageButton) view;
            if (item.hidden) {
                img.setImageResource(R.drawable.guide_added);
                MoreTopicsActivity.subscribeFor(adapter.activity, item);
            } else {
                img.setImageResource(R.drawable.guide_add);
                MoreTopicsActivity.unsubscribeFor(adapter.activity, item);
            }
        }
    }

}
