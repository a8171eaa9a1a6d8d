/*
 * Keeps the per-channel download count in step with the slider. Each progress change, from the
 * user or from code, writes the value into downloadState, passes it to the activity's static
 * updateCountPerChannel and shows it in countText through the count_per_channel format string.
 */
package unnamed;

import android.widget.SeekBar;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.offline.OfflineDownloadActivity;

public class OfflineCountSeekListener implements SeekBar.OnSeekBarChangeListener {
    final OfflineDownloadActivity activity;

    public OfflineCountSeekListener(OfflineDownloadActivity o) {
        activity = o;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        activity.downloadState.countPerChannel = progress;
        OfflineDownloadActivity.updateCountPerChannel(activity, progress);
        activity.countText.setText(activity.getString(
                R.string.count_per_channel, progress));
        
    }

    /**
     * Touch start and stop need no handling, since every value change already arrives through
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
    }

}
