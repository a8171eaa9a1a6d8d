/*
 * Handles taps in the left channel list by list position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.wellatro.financing.HipuApplication;

class LeftChannelClickListener implements android.widget.AdapterView.OnItemClickListener
{

    LeftChannelClickListener(SidebarLeftMenuFragment sidebarleftmenufragment)
    {
        fragment = sidebarleftmenufragment;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long l)
    {
        ChannelEntry channelentry = fragment.channelAdapter.getChannelAt(position);
        // Position 1 is the special row and is ignored. Tapping the row that is already selected
        // only toggles the menu.
        if (position != 1)
            if (fragment.selectedIndex == position)
            {
                fragment.toggleMenu();
            } else
            {
                // The last row opens channel search and leaves the selection unchanged.
                if (position == -1 + fragment.channelAdapter.getCount())
                {
                    Analytics.logEventWithParam(fragment.getActivity(), "homeAddCh", "positon", "leftList");
                    fragment.openSearchChannels();
                    return;
                }
                // Otherwise the row becomes selected and the channel is switched. Its new-flag tag
                // is then cleared, and the adapter redraws to move the highlight.
                fragment.selectedIndex = position;
                fragment.switchChannel(channelentry.id, channelentry.name);
                HipuApplication.getInstance().removeTag(channelentry.name);
                fragment.channelAdapter.notifyDataSetChanged();
                (new UserActionEvent()).clickChannel(fragment.getActivity(), channelentry.id, null, null, "myChannelsView");
                return;
            }
    }

    final SidebarLeftMenuFragment fragment;
}
