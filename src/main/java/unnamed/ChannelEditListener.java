/*
 * Reacts to finished channel-edit requests. It first runs the activity's common response handling
 * and hides the progress view, then branches on the task type to load keywords, save keyword
 * changes or delete the channel. Each branch counts as a success only when both the task result
 * and the API result succeed. Any failure shows a toast and leaves the screen open.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.channel.ChannelEditActivity;

public class ChannelEditListener implements TaskListener {

	final ChannelEditActivity activity;

	public ChannelEditListener(ChannelEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChildFinished(Task task) {

	}

	@Override
	public void onFinished(Task task) {
		ChannelEditActivity.handleResponse(activity, task);

		activity.progressView.setVisibility(View.GONE);
		// Tasks of any other type get only the common handling and the hidden progress view.
		if (task instanceof ChannelWordsApi) {
			ChannelWordsApi chnRdApi = (ChannelWordsApi) task;
			if (chnRdApi.getResult().isSuccess() && chnRdApi.getApiResult().isSuccess()) {
				activity.keywordData = chnRdApi.getChannelWords();
				ChannelEditActivity.refreshKeywords(activity);
			} else {
				Toast.makeText(activity,
						R.string.operation_fail,
						Toast.LENGTH_SHORT).show();
			}

		} else if (task instanceof SetChannelWordsApi) {
			SetChannelWordsApi setApi = (SetChannelWordsApi) task;
			// A failed save keeps the pending changes and the screen, so the user can retry.
			if (setApi.getResult().isSuccess() && setApi.getApiResult().isSuccess()) {
				activity.dislikeChanges.clear();
				activity.likeChanges.clear();
				activity.onBackPressed();
			} else {
				Toast.makeText(activity,
						R.string.operation_fail,
						Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof DeleteChannelApi) {
			DeleteChannelApi res = (DeleteChannelApi) task;
			if (res.getResult().isSuccess() && res.getApiResult().isSuccess()) {
				// The shared refresh flag and the channel's removal from the current channel data
				// are both done before onBackPressed leaves the screen.
				AppState.getInstance().needsRefresh = true;
				AppState.getInstance().getCurrentChannelData().removeChannel(activity.channelId);
				activity.onBackPressed();
			} else {
				int sType = R.string.operation_fail;
				// 3: network not available, 4: network read/write error
				if ((res.getResult().getCode() == 3)
						|| (res.getResult().getCode() == 4)) {
					sType = R.string.network_error_retry;
				}
				Toast.makeText(activity, sType,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCancel() {
	}

}
