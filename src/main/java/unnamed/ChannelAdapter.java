/*
 * Adapts the fragment's channel list to a drag-and-sort list view in the left sidebar, and adds
 * one extra non-channel row at list position 1. channelIndex turns every list position into a
 * channel index, so getView, getChannelAt, drop and remove all read and change fragment.channels
 * the same way. Drops and removals edit that shared list in place, then call notifyDataSetChanged.
 * A drop also sets the fragment's orderChanged flag, and a removal adds to its deletedChannels.
 * How a row looks depends on fragment.editMode, fragment.selectedIndex and the night-mode flags,
 * so these must be set before the list redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

class ChannelAdapter extends BaseAdapter
    implements DropListener, com.mobeta.android.dslv.DragSortListView.RemoveListener
{

    public ChannelAdapter(SidebarLeftMenuFragment sidebarleftmenufragment, Context context)
    {
        fragment = sidebarleftmenufragment;
        inflater = LayoutInflater.from(context);
        // List position of the non-channel row. ChannelDragController reads it through
        // getSpecialIndex, so both classes agree on where that row sits.
        specialIndex = 1;
        // Has the fragment fill its channel list from the cached channels before the list first
        // asks for rows.
        sidebarleftmenufragment.buildChannelList(AppState.get().getChannelCache().getChannels());
    }

    // positions after the special row are shifted by one in the channel list
    private int channelIndex(int i)
    {
        // Example with specialIndex 1: position 0 maps to channel 0 and position 3 maps to channel
        // 2. Position 1 is the special row and has no channel of its own.
        if (i > specialIndex)
            return i - 1;
        else
            return i;
    }

    public boolean areAllItemsEnabled()
    {
        // Returning false tells the list view that some rows aren't enabled; isEnabled names the
        // special row.
        return false;
    }

    public void drop(int from, int to)
    {
        // Both arguments are list positions and are mapped to channel indexes. Example: drop(3, 0)
        // removes channels[2] and inserts it at index 0. The entry is removed before it is
        // inserted, so the target index is applied to the shortened list.
        if (from != to)
        {
            fragment.orderChanged = true;
            ChannelEntry channelentry = (ChannelEntry)fragment.channels.remove(channelIndex(from));
            fragment.channels.add(channelIndex(to), channelentry);
            notifyDataSetChanged();
        }
    }

    public int getCount()
    {
        // Outside edit mode the count adds one for the special row; in edit mode it equals the
        // channel count.
        if (fragment.editMode)
            return fragment.channels.size();
        else
            return 1 + fragment.channels.size();
    }

    public ChannelEntry getChannelAt(int i)
    {
        ChannelEntry channelentry;
        // Returns null for the special row, so callers must handle null at that position.
        if (i == specialIndex)
            channelentry = null;
        else
            channelentry = (ChannelEntry)fragment.channels.get(channelIndex(i));
        return channelentry;
    }

    public Object getItem(int i)
    {
        return getChannelAt(i);
    }

    public long getItemId(int i)
    {
        // The id is the position, so an entry's id changes after a drag or a removal.
        return i;
    }

    public int getItemViewType(int i)
    {
        if (i == specialIndex)
            return 0;
        // There are three types: 0 for the special row, 1 for position 0, and 2 for every position
        // after the special row. getViewTypeCount returns 3 to match.
        return i >= specialIndex ? 2 : 1;
    }

    public View getView(int i, View view, ViewGroup parent) {
		int viewType = getItemViewType(i);
		if (view != null && view.getId() != R.id.channel_item) {
		}
		// Each call inflates a new row; the passed-in view isn't reused.
		View row;

		// The special row is inflated from its own layout and is given no channel data.
		if (viewType == 0) {
			if (HipuApplication.getInstance().nightMode)
				row = inflater.inflate(R.layout.sidebar_left_special_item_night, parent, false);
			else
				row = inflater.inflate(R.layout.sidebar_left_special_item, parent, false);
		} else {
			if (HipuApplication.getInstance().nightMode)
				row = inflater.inflate(R.layout.sidebar_left_channel_item_night, parent, false);
			else
				row = inflater.inflate(R.layout.sidebar_left_channel_item, parent, false);
			// Uses the same position-to-index mapping as getChannelAt; the row's tag is set to the
			// channel id below.
			ChannelEntry channelentry = (ChannelEntry)fragment.channels.get(channelIndex(i));
			TextView textview = (TextView)row.findViewById(R.id.txtTitle);
			textview.setText(channelentry.name);
			textview.setTextSize(fragment.textSize);
			row.setTag(channelentry.id);
			// The selected row gets the touch background, and every other row gets a flat colour
			// that depends on night mode.
			if (i == fragment.selectedIndex) {
				if (HipuApplication.getInstance().nightMode) {
					textview.setTextColor(Color.rgb(234, 234, 234));
					row.setBackgroundResource(R.drawable.menu_touch_bg_nt);
				} else {
					row.setBackgroundResource(R.drawable.menu_touch_bg);
				}
			} else if (HipuApplication.getInstance().nightMode) {
				textview.setTextColor(Color.rgb(172, 172, 172));
				row.setBackgroundColor(Color.rgb(51, 51, 57));
			} else {
				row.setBackgroundColor(Color.rgb(239, 239, 239));
			}
			ImageView iconView = (ImageView)row.findViewById(R.id.imgFlag);
			ImageButton removeButton = (ImageButton)row.findViewById(R.id.click_remove);
			ImageView handleView = (ImageView)row.findViewById(R.id.drag_handle);
			ImageView newFlagView = (ImageView) row.findViewById(R.id.imgNewFlag);

			// The new-flag icon shows for channels whose name the application has tagged;
			// LeftChannelClickListener removes the tag when the channel is opened.
			if (HipuApplication.getInstance().hasTag(channelentry.name))
				newFlagView.setVisibility(View.VISIBLE);

			// Position 0 gets its own icon and never shows the remove button; in edit mode its
			// handle and new flag are hidden as well.
			if (i == 0) {
				iconView.setImageResource(R.drawable.ch_popular_news);
				if (fragment.editMode) {
					handleView.setVisibility(View.GONE);
					newFlagView.setVisibility(View.GONE);
				} else {
					handleView.setVisibility(View.VISIBLE);
					if (!fragment.nightMode)
						handleView.setImageResource(R.drawable.ch_go);
					else
						handleView.setImageResource(R.drawable.ch_go_nt);
				}
				removeButton.setVisibility(View.GONE);
			} else {
				if (!fragment.nightMode)
					iconView.setImageResource(R.drawable.ch_news);
				else
					iconView.setImageResource(R.drawable.ch_news_nt);
				// In edit mode the other rows show the sort handle and the remove button;
				// otherwise the handle shows a go arrow and the remove button is hidden.
				if (fragment.editMode) {
					handleView.setImageResource(R.drawable.channel_sort);
					handleView.setVisibility(View.VISIBLE);
					removeButton.setVisibility(View.VISIBLE);
				} else {
					if (!fragment.nightMode)
						handleView.setImageResource(R.drawable.ch_go);
					else
						handleView.setImageResource(R.drawable.ch_go_nt);
					handleView.setVisibility(View.VISIBLE);
					removeButton.setVisibility(View.GONE);
				}
			}
			// Outside edit mode the last row has no handle; LeftChannelClickListener treats a tap
			// on that position as opening channel search.
			if (i == getCount() - 1 && !fragment.editMode)
				handleView.setVisibility(View.GONE);
		}
		return row;
	}

    public int getViewTypeCount()
    {
        return 3;
    }

    public boolean isEnabled(int i)
    {
        // Only the special row is disabled.
        return i != specialIndex;
    }

    /**
     * Takes the channel out of the list and records it in deletedChannels, which leaving edit mode
     * sends to the server.
     */
    public void remove(int i)
    {
        // The removed entry is recorded as a plain Channel that carries just its id and name.
        ChannelEntry channelentry = (ChannelEntry)fragment.channels.remove(channelIndex(i));
        if (channelentry != null)
        {
            Channel channel = new Channel();
            channel.id = channelentry.id;
            channel.name = channelentry.name;
            fragment.deletedChannels.add(channel);
        }
        notifyDataSetChanged();
    }

    public int getSpecialIndex()
    {
        return specialIndex;
    }

    final SidebarLeftMenuFragment fragment;
    private LayoutInflater inflater;
    private int specialIndex;
}
