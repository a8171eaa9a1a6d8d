/*
 * Opens the content list for a channel tapped in the right menu, reading the Channel from the
 * row's tag.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.lists.ContentListActivity;

import java.util.UUID;

class RecommendItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    RecommendItemClickListener(RightMenuFragment rightmenufragment)
    {
        fragment = rightmenufragment;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Channel channel = (Channel)view.getTag();
        if (channel != null)
        {
            Intent intent = new Intent(adapterview.getContext(), ContentListActivity.class);
            // A fresh random id is registered with the application through navigateTo and passed
            // as the "uuid" extra, the same way RightMenuFragment's search button does.
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            intent.putExtra("uuid", uuid);
            intent.putExtra("channelid", channel.id);
            intent.putExtra("channelname", channel.name);
            fragment.startActivity(intent);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
            // The event name depends on whether the tap came from the fragment's own list view or
            // from another list that shares this listener.
            if (adapterview == fragment.listView)
                Analytics.logEvent(fragment.getActivity(), "rightbarClickRecChn");
            else
                Analytics.logEvent(fragment.getActivity(), "rightbarClickPopularChn");
        }
    }

    final RightMenuFragment fragment;
}
