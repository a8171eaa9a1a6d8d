package unnamed;

import android.view.View;

import com.wellatro.financing.ui.offline.OfflineDownloadActivity;

/**
 * Toggles the selection of the offline channel whose row button was tapped; the button's tag is
 * the row position.
 */
public class OfflineChannelToggleListener implements View.OnClickListener {
    final OfflineDownloadActivity activity;

    public OfflineChannelToggleListener(OfflineDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer. Any other tag fails the cast here.
        int position = ((Integer) v.getTag()).intValue();
        OfflineChannel channel = (OfflineChannel) activity.downloadState.channels.get(position);
        channel.selected = !channel.selected;
        // The count follows each flip, so it stays equal to the number of selected channels.
        if (channel.selected) {
            activity.downloadState.selectedCount++;
        } else {
            activity.downloadState.selectedCount--;
        }
        // Tells a running download to make another pass, as onSelectAll does.
        activity.downloadState.selectionChanged = true;
        activity.adapter.notifyDataSetChanged();
    }
}
