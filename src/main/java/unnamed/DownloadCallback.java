package unnamed;

import com.wellatro.financing.ui.offline.OfflineDownloadActivity;

/**
 * Receives the UserInfoApi result that the offline screen requests when no channels are cached,
 * and fills its channel list from it.
 */
public class DownloadCallback implements TaskListener {

	final OfflineDownloadActivity activity;

	public DownloadCallback(OfflineDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChildFinished(Task child) {
	}

	@Override
	public void onFinished(Task task) {
		// The task is released whatever the result.
		OfflineDownloadActivity.releaseTask(activity, task);
		if (task instanceof UserInfoApi) {
			UserInfoApi api = (UserInfoApi) task;
			// The channels are replaced only when both the request and the server reply succeed;
			// otherwise the list stays as it was.
			if (api.getResult().isSuccess() && api.getResponse() != null && api.getResponse().isSuccess()) {
				activity.channelItems = api.getUserChannels();
				OfflineDownloadActivity.refreshChannelList(activity);
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCancel() {
	}
}
