/*
 * Toggles a keyword's selected state when its row is tapped. It updates the row's icon in place
 * and keeps the activity's selectedWords collection in step with the flag.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.channel.ChannelKeywordAddActivity;

public class ChannelKeywordItemClickListener implements AdapterView.OnItemClickListener {
	final ChannelKeywordAddActivity activity;
	
	public ChannelKeywordItemClickListener(ChannelKeywordAddActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// The Word comes from the row tag the adapter set, not from the position.
		Word keyword = (Word)itemView.getTag();
		keyword.selected = !keyword.selected;
		ImageView flagIcon = (ImageView)itemView.findViewById(R.id.flagIcon);
		if (keyword.selected) {
			flagIcon.setImageResource(R.drawable.guide_added);
			// Adding on select and removing on deselect keeps selectedWords matching the flags of
			// the tapped rows.
			activity.selectedWords.add(keyword);
		}
		else {
			flagIcon.setImageResource(R.drawable.guide_add);
			activity.selectedWords.remove(keyword);
		}
	}

}
