/*
 * Handles taps on a cell in a guide channel grid. Each tap flips the channel's hidden flag, shows
 * or hides the cell's mask image and moves the activity's selectedCount to match. It then rewrites
 * the count label. The next button turns blue with one arrow when the count is positive, and gray
 * with another when it is zero or less.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.wellatro.financing.R;

class GuideChannelItemClickListener implements AdapterView.OnItemClickListener {
	final GuideChannelPagerAdapter adapter;
	
	GuideChannelItemClickListener(GuideChannelPagerAdapter a) {
		adapter = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Channel channel = (Channel)view.getTag();
        if (channel != null)
        {
            ImageView flagIcon = (ImageView)view.findViewById(R.id.imgMask);
            // The count follows the mask: hiding a channel shows the mask and raises
            // selectedCount, and unhiding it lowers the count.
            if (channel.hidden)
            {
                adapter.activity.selectedCount--;
                channel.hidden = false;
                flagIcon.setVisibility(ImageView.GONE);
            }
            else
            {
                adapter.activity.selectedCount++;
                channel.hidden = true;
                flagIcon.setVisibility(ImageView.VISIBLE);
            }
            adapter.activity.countText.setText(adapter.activity.getString(R.string.already_select_channels_count, adapter.activity.selectedCount));
            // Only the sign of the count matters here, so going from 1 to 0 switches the button
            // back to gray.
            if(adapter.activity.selectedCount > 0)
            {
                adapter.activity.nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guide_blue_go, 0);
                adapter.activity.nextButton.setTextColor(Color.rgb(100, 166, 255));
            } else
            {
                adapter.activity.nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guide_gray_go, 0);
                adapter.activity.nextButton.setTextColor(Color.rgb(117, 117, 117));
            }
        }
	}

}
