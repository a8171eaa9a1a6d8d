package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.offline.OfflineDownloadActivity;

/**
 * Receives the offline download service's "com.wellatro.financing.offline" broadcasts. Progress
 * already sits in the shared DownloadState, so the list is only redrawn; at the end the control
 * button goes back to "start".
 */
public class ProgressReceiver extends BroadcastReceiver {

	final OfflineDownloadActivity activity;

	public ProgressReceiver(OfflineDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the final broadcast changes state. All other broadcasts just redraw the list.
		if (intent.getBooleanExtra("finished", false)) {
			activity.downloadState.running = false;
			// Returns the control button to its start text and blue background.
			activity.controlButton.setText(R.string.start);
			activity.controlButton.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
		}
		activity.adapter.notifyDataSetChanged();
	}
}
