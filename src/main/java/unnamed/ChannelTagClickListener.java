/*
 * Toggles a channel's subscription when its tag icon in the right menu is clicked; the view's tag
 * holds the Channel.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.wellatro.financing.R;

class ChannelTagClickListener
    implements android.view.View.OnClickListener
{

    ChannelTagClickListener(RightMenuFragment rightmenufragment)
    {
        fragment = rightmenufragment;
    }

    public void onClick(View view)
    {
        Channel channel = (Channel)view.getTag();
        if (channel != null)
        {
            // When hidden becomes true the channel is being added: the icon switches to "added"
            // and a create request goes out. When it becomes false, a delete request is sent.
            channel.hidden = !channel.hidden;
            if (channel.hidden)
            {
                ((ImageView)view).setImageResource(R.drawable.added);
                fragment.updateChannelSubscription(channel, true);
                // The tip shows while the stored counter is above zero, and each showing lowers
                // the counter by one, so a counter of 3 gives three tips.
                int i = Prefs.getInt("add_channel_tip");
                if (i > 0)
                {
                    ToastUtil.show(fragment.getActivity(), R.string.add_channel_tip);
                    Prefs.putInt("add_channel_tip", i - 1);
                }
            } else
            {
                ((ImageView)view).setImageResource(R.drawable.add);
                fragment.updateChannelSubscription(channel, false);
            }
            // In both cases needsRefresh is set. The analytics event depends on whether the
            // channel is in the fragment's recommended list.
            AppState.get().needsRefresh = true;
            if (fragment.channels.contains(channel))
                Analytics.logEvent(fragment.getActivity(), "rightbarBookRecChn");
            else
                Analytics.logEvent(fragment.getActivity(), "rightbarBookPopularChn");
        }
    }

    final RightMenuFragment fragment;
}
