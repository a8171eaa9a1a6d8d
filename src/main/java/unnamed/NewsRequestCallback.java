package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.content.NewsActivity;

import java.util.LinkedList;

/**
 * Dispatches finished news tasks; onRequestDone runs first for every task.
 */
public class NewsRequestCallback implements TaskListener {
	final NewsActivity activity;
	
	public NewsRequestCallback(NewsActivity a) {
		activity = a;
	}

	@Override
	public void onStart(BaseTask task) {
	}

	@Override
	public void onResult(BaseTask task) {
		NewsActivity.onRequestDone(activity, task);

		if (task instanceof DocumentListTask) {
			NewsActivity.onDocumentsLoaded(activity, (DocumentListTask)task);
		}
		else {
			// Like and dislike are independent checks, not exclusive branches.
			if (task instanceof LikeTask) {
				NewsActivity.onLikeResult(activity, task);
			}
			if (task instanceof DislikeTask) {
				NewsActivity.onDislikeResult(activity, task);
			}
			
			if (task instanceof ChannelReferTask) {
				ChannelReferTask referTask = (ChannelReferTask)task;
				// Both the transport result and the server status must succeed; only then is the
				// channel data marked ready.
				if (referTask.getResult().isSuccess() && referTask.getStatus().isSuccess()) {
					LinkedList channels = referTask.getChannels();
					// A null channel list still marks the data ready, just without saving.
					if (channels != null)
						DataCenter.getInstance().getChannelStore().saveChannels(channels);
					DataCenter.getInstance().ready = true;
				}
				else {
					Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
			else if (task instanceof CircleLikeTask) {
			}
			else if (task instanceof CircleUnlikeTask) {
			}
		}
	}

	@Override
	public void onCancel() {
	}
}
