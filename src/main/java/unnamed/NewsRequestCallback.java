/*
 * Dispatches finished tasks for the news screen. Every task first passes through onRequestDone.
 * Content tasks go to onDocumentsLoaded, and like and dislike tasks go to their own result
 * handlers. A successful channel-creation task adds any returned channels to the current channel
 * data and sets the app-state ready flag, while a failed one shows a short failure toast.
 */
package unnamed;

import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.content.NewsActivity;

import java.util.LinkedList;

public class NewsRequestCallback implements TaskListener {
	final NewsActivity activity;
	
	public NewsRequestCallback(NewsActivity a) {
		activity = a;
	}

	@Override
	public void onChildFinished(Task task) {
	}

	@Override
	public void onFinished(Task task) {
		NewsActivity.onRequestDone(activity, task);

		if (task instanceof ContentApi) {
			NewsActivity.onDocumentsLoaded(activity, (ContentApi)task);
		}
		else {
			// These are separate if statements rather than else-if, so a task that matched both
			// types would reach both handlers.
			if (task instanceof LikeNewsApi) {
				NewsActivity.onLikeResult(activity, task);
			}
			if (task instanceof DislikeNewsApi) {
				NewsActivity.onDislikeResult(activity, task);
			}
			
			if (task instanceof CreateChannelApi) {
				CreateChannelApi referTask = (CreateChannelApi)task;
				// Both the task result and the server status must report success before any
				// channel is added.
				if (referTask.getResult().isSuccess() && referTask.getStatus().isSuccess()) {
					LinkedList channels = referTask.getChannels();
					// A null channel list skips the add but still marks the app state ready.
					if (channels != null)
						AppState.getInstance().getCurrentChannelData().addChannels(channels);
					AppState.getInstance().ready = true;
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
