/*
 * Backs the search result list from the activity's tagList. When recommendEnabled is set, a
 * generated keyword row sits at position 0 and the real results shift down by one. With no results
 * but some typed text, the count is 1. Each row's Channel is set as the tag on both the row and
 * its add icon, and the icon shows the added or add image depending on whether selectedTags
 * contains the channel.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.search.SearchChannelActivity;

public class SearchResultAdapter extends BaseAdapter {
    final SearchChannelActivity activity;

    public SearchResultAdapter(SearchChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: 4 results give 5 rows with recommendEnabled and 4 without it; no results give 1
        // row when text is typed and 0 when the box is empty.
        if (activity.tagList.size() > 0)
            return activity.recommendEnabled ? activity.tagList.size() + 1 : activity.tagList.size();
        else
            return (activity.keywordEdit.getText().toString().length() > 0) ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // With recommendEnabled, position p maps to tagList index p - 1; getView builds its own
        // Channel for the keyword row at position 0 and does not call this method for it.
        return activity.recommendEnabled ?
                (activity.tagList.get(position > 0 ? position - 1 : position)) :
                (activity.tagList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = convertView;
        // Only views inflated from search_result_item are reused; any other convertView is
        // replaced.
        if (view == null || view.getId() != R.id.search_result_item) {
            view = inflater.inflate(R.layout.search_result_item, parent, false);
            if (SearchChannelActivity.isNightMode(activity)) {
                view.setBackgroundColor(Color.rgb(51, 51, 57));
            } else
                view.setBackgroundColor(Color.rgb(0xEF, 0xEF, 0xEF));
        }

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        ImageView flagIcon = (ImageView) view.findViewById(R.id.flagIcon);

        Channel channel = null;
        if (0 == position && activity.recommendEnabled) {
            // first item
            channel = new Channel();
            // The keyword row's id is the fixed prefix plus the typed text, which
            // SearchItemClickListener checks to tell this row apart from real channels.
            channel.id = "zzzzzz" + (channel.name = activity.keywordEdit.getText().toString());
            txtTitle.setText(channel.name);
            if (!SearchChannelActivity.isNightMode(activity)) {
                view.setBackgroundColor(Color.WHITE);
                flagIcon.setBackgroundResource(R.drawable.add_ch_white_bg);
            } else {
                flagIcon.setBackgroundResource(R.drawable.add_ch_bg_nt);
            }
        } else {
            channel = (Channel) getItem(position);
            // A reused view may still have the keyword row's white background, so normal rows
            // reset it to transparent.
            view.setBackgroundColor(Color.TRANSPARENT);
            txtTitle.setText(channel.name);
            if (!SearchChannelActivity.isNightMode(activity)) {
                flagIcon.setBackgroundResource(R.drawable.add_ch_bg);
            } else {
                flagIcon.setBackgroundResource(R.drawable.add_ch_bg_nt);
            }
        }

        // In day mode the text keeps the layout's own color.
        if (SearchChannelActivity.isNightMode(activity)) {
            txtTitle.setTextColor(Color.rgb(0xAC, 0xAC, 0xAC));
        }

        flagIcon.setOnClickListener(activity);
        view.setTag(channel);

        // The add or added icon follows selectedTags, whose channels match by id.
        if (activity.selectedTags.contains(channel)) {
            flagIcon.setImageResource(R.drawable.guide_added);
        } else {
            flagIcon.setImageResource(R.drawable.guide_add);
        }
        // The icon and the row carry the same Channel, and the icon's clicks go to the activity.
        flagIcon.setTag(channel);
        return view;
    }
}
