/*
 * List adapter for the side menu's channel picker that shows the source channels the user's local
 * channel list does not already hold. The shown list is built from the source list when the
 * adapter is created and again on each notifyDataSetChanged, and dataLoaded guards against
 * rebuilding it twice. Channels marked hidden get an added icon and the rest an add icon. Each row
 * and button carries its Channel as tag for the owner's shared click listener, and
 * removeAddedItems drops the hidden ones.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import java.util.LinkedList;

class ChannelPickAdapter extends BaseAdapter {

	final RightMenuFragment owner;
	boolean dataLoaded = false;
	LinkedList sourceItems = null;
	LinkedList visibleItems = new LinkedList();
	
	public ChannelPickAdapter(RightMenuFragment fragment, LinkedList items) {
		owner = fragment;
		sourceItems = items;
		filterSourceItems();
	}
	
	// keeps only the source channels that are not already in the local channel list
	private void filterSourceItems() {
		// Nothing is built until a source list is set; an empty source list leaves dataLoaded
		// false, so a later call tries again.
		if (!dataLoaded && sourceItems != null) {
			if (owner.channelStore == null) {
				// The owner's channel store is taken from the app state the first time it is
				// needed.
				owner.channelStore = AppState.getInstance().getCurrentChannelData();
			}
			visibleItems.clear();
			LinkedList localItems = owner.channelStore.getChannels();
			if (sourceItems.size() >= 1) {
				for (Channel item : (LinkedList<Channel>) sourceItems) {
					boolean existed = false;
					for (Channel local : (LinkedList<Channel>) localItems) {
						// Names match exactly and case-sensitively; a channel with an empty name
						// never matches, so it is always shown.
						if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(local.name) 
								&& item.name.equals(local.name)) {
							existed = true;
							break;
						}
					}
					if (!existed) {
						visibleItems.add(item);
						// Each shown channel is reset to not hidden, which clears an added mark
						// left by an earlier pass.
						item.hidden = false;
					}
				}
				dataLoaded = true;
			}
		}
	}
	
	public void removeAddedItems() {

		// A new list is built instead of removing items while iterating. The notifyDataSetChanged
		// override then rebuilds the list from the source against the current local channels.
		LinkedList oldItems = visibleItems;
		visibleItems = new LinkedList();
		boolean changed = false;
		for (Channel item : (LinkedList<Channel>) oldItems) {
			if (!item.hidden) {
				visibleItems.add(item);
			} else {
				changed = true;
			}
		}
		
		if (changed) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The shown list is cleared without refiltering and dataLoaded is left as it is; the new items
	 * appear only after notifyDataSetChanged.
	 */
	public void setSourceItems(LinkedList items) {
		visibleItems.clear();
		sourceItems = items;
	}
	
	@Override
	public int getCount() {
		return (null != visibleItems) ? visibleItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != visibleItems) ? visibleItems.get(position) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		View row = view;
		if (null == row) {
			LayoutInflater from = LayoutInflater.from(parent.getContext());
			// The night or day layout is chosen only when a row is first inflated; recycled rows
			// keep their layout.
			if (HipuApplication.getInstance().nightMode) {
				row = from.inflate(R.layout.sidebar_channel_pick_item_night, parent, false);
			} else {
				row = from.inflate(R.layout.sidebar_channel_pick_item, parent, false);
			}
		}
		
		if (null == row) {
			return null;
		}
		Channel channel = (Channel) visibleItems.get(pos);
		if (channel != null) {
			TextView title = (TextView)row.findViewById(R.id.txtTitle);
			
			// Below density 2.0 the title is set to 15sp; other densities keep the layout's text
			// size.
			if (owner.density < 2.0) {
				title.setTextSize(15.0f);
			}
			ImageButton button = (ImageButton)row.findViewById(R.id.flagIcon);
			title.setText(channel.name);
			if (channel.hidden) {
				button.setImageResource(R.drawable.added);
			} else {
				if (!owner.night) {
					button.setImageResource(R.drawable.add);
				} else {
					button.setImageResource(R.drawable.add_nt);
				}
			}
			button.setTag(channel);
			button.setOnClickListener(owner.clickListener);
			row.setTag(channel);
		}
		
		return row;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// dataLoaded is cleared so that filterSourceItems really rebuilds before the list view
		// redraws.
		dataLoaded = false;
		filterSourceItems();
		super.notifyDataSetChanged();
	}
}
