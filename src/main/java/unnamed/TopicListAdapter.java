/*
 * Feeds the more-topics list. The constructor keeps only the given topics whose names are not
 * among the cached user channels, and getView binds each one to a row with a title and a flag
 * button. Tapping the title opens the topic and tapping the flag toggles its subscription, both
 * through listeners that reach back to this adapter's activity. Row and text colours follow the
 * activity's night mode.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.sidebar.MoreTopicsActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public class TopicListAdapter extends BaseAdapter {

    final MoreTopicsActivity activity;
    /**
     * Filtered copy owned by the adapter; the list passed to the constructor is only read, not
     * kept.
     */
    ArrayList topics = new ArrayList();

    public TopicListAdapter(MoreTopicsActivity activity, ArrayList topics) {
        this.activity = activity;

        // keep only topics whose name is not already among the user's channels
        LinkedList ch = AppState.getInstance().getChannelCache().getChannels();
        // Names are compared exactly, with one pass over the cached channels per topic; a topic
        // matching any channel's name is dropped.
        for (Channel channel : (ArrayList<Channel>) topics) {
            boolean found = false;
            for (Channel chn : (LinkedList<Channel>) ch) {
                if (channel.name.equals(chn.name)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.topics.add(channel);
            }
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(R.layout.search_result_item, parent, false);
            // The background colour is set only when a row is first inflated; a recycled row keeps
            // the colour it got then.
            if (activity.nightMode) {
                view.setBackgroundColor(Color.rgb(51, 51, 57));
            } else {
                view.setBackgroundColor(Color.rgb(239, 239, 239));
            }

        }

        if (view == null) {
            return null;
        }

        TextView nameView = (TextView) view.findViewById(R.id.txtTitle);
        Channel p = (Channel) topics.get(position);

        nameView.setText(p.name);
        if (activity.nightMode) {
            nameView.setTextColor(Color.rgb(172, 172, 172));
        }
        nameView.setTag(p);

        // Both listeners read the channel from the view tag set just above, so a recycled row
        // always acts on the topic it now shows.
        nameView.setOnClickListener(new TopicItemClickListener(this));

        ImageButton flagBtn = (ImageButton) view.findViewById(R.id.flagIcon);
        flagBtn.setTag(p);
        if (!activity.nightMode) {
            flagBtn.setBackgroundResource(R.drawable.add_ch_bg);
        } else {
            flagBtn.setBackgroundResource(R.drawable.add_ch_bg_nt);
        }
        // The icon follows the hidden flag, the same mapping TopicFlagClickListener uses when it
        // flips it.
        if (p.hidden) {
            flagBtn.setImageResource(R.drawable.guide_added);
        } else {
            flagBtn.setImageResource(R.drawable.guide_add);
        }
        flagBtn.setOnClickListener(new TopicFlagClickListener(this));

        return view;
    }

}
