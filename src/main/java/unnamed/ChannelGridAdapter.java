/*
 * Feeds one page of a three-page channel picker grid from the activity's channels list, mapping
 * each page to a slice that starts at page * 12. Row views are cached in the activity's
 * channelViews array under the same index. They are built, sized and bound only on first request,
 * so later calls return the cached view without rebinding. Cell size comes from screen width and
 * density, and the first cell also sets the grid's own height.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideAddChannelActivity;

public class ChannelGridAdapter extends BaseAdapter {
    final UserGuideAddChannelActivity activity;
    /**
     * Page index 0, 1 or 2; any other value gives an empty page.
     */
    int page = 0;

    public ChannelGridAdapter(UserGuideAddChannelActivity activity, int p) {
        this.activity = activity;
        page = p;
    }

    // Each page shows up to 12 channels; the third page shows the rest.
    public int getCount() {
        if (activity.channels == null) {
            return 0;
        }
        if (page == 0) {
            return activity.channels.size() > 12 ? 12 : activity.channels.size();
        }
        if (page == 1) {
            // With 30 channels this gives 30 - 12 = 18, which is capped to 12.
            int remains = activity.channels.size() - 12;
            if (remains < 0) {
                return 0;
            }
            return remains > 12 ? 12 : remains;
        } else if (page == 2) {
            // With 30 channels this gives 6. The count is not capped here, so every channel past
            // the 24th lands on this page.
            int remains = activity.channels.size() - 24;
            if (remains < 0) {
                return 0;
            }
            return remains;
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        // The offset matches the slices in getCount, so position 3 on page 1 reads channels[15].
        int offset = 0;
        if (page == 1) {
            offset = 12;
        } else if (page == 2) {
            offset = 24;
        }
        return activity.channels.get(offset + position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // channelViews needs a slot for every shown channel. convertView is ignored in favour of
        // this cache.
        View rowView = activity.channelViews[page * 12 + position];
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_channel_pick_item, parent, false);
            activity.channelViews[page * 12 + position] = rowView;
            if (rowView == null) {
                return null;
            }
            ViewGroup.LayoutParams params = rowView.getLayoutParams();
            // Width is the screen width less 90 scaled pixels, split across three columns. For
            // example, 1080 px at density 3.0 gives (1080 - 270) / 3 = 270, and a height of 270 *
            // 5 / 6 = 225.
            int childWidth = (activity.metrics.widthPixels - ((int) (90.0f * activity.metrics.scaledDensity))) / 3;
            int childHeigh = (childWidth * 5) / 6;
            params.width = childWidth;
            params.height = childHeigh;
            rowView.setLayoutParams(params);
            // The grid's height is set once, from the first cell: four rows plus 50 scaled pixels,
            // e.g. 225 * 4 + 150 = 1050 at density 3.0.
            if (position == 0) {
                ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
                parentParams.height = params.height * 4 + (int) (50.0f * activity.metrics.scaledDensity);
                parent.setLayoutParams(parentParams);
            }
            TextView title = (TextView) rowView.findViewById(R.id.txtTitle);
            if (activity.metrics.scaledDensity < 2.0f) {
                title.setTextSize(14.0f);
            }
            ImageView imgIcon = (ImageView) rowView.findViewById(R.id.imgIcon);
            ImageView imgMask = (ImageView) rowView.findViewById(R.id.imgMask);
            Channel channel = (Channel) getItem(position);
            title.setText(channel.name);
            if (!TextUtils.isEmpty(channel.image)) {
                ImageLoader.getInstance().display(imgIcon, channel.image, 2, true);
            }
            // The mask marks hidden channels. Because the view is cached, the hidden flag is read
            // only when the view is first built.
            if (channel.hidden) {
                imgMask.setVisibility(View.VISIBLE);
            } else {
                imgMask.setVisibility(View.GONE);
            }
            // Tagging the view with its channel lets code that holds only the view find its
            // channel.
            rowView.setTag(channel);
        }
        return rowView;
    }
}
