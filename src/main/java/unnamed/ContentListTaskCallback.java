/*
 * Handles finished tasks for the content list screen. It stops tracking each task, shows a network
 * error toast for result codes 3 and 4, and on a successful channel creation turns the current
 * keyword list into a saved channel. That path logs a user action and switches the activity to the
 * new channel id with source type 0. It then gives the channel the fragment's news list, picks a
 * cover image and adds the channel to the current channel data.
 */
package unnamed;

import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.lists.ContentListActivity;

import java.util.Iterator;
import java.util.LinkedList;

public class ContentListTaskCallback implements TaskListener {
    final ContentListActivity activity;

    public ContentListTaskCallback(ContentListActivity activity) {
        this.activity = activity;
    }

    // Uses the first news item image as the channel image.
    private void pickCoverImage(Channel channel) {
        if (channel != null && channel.topWords != null) {
            Iterator it = channel.topWords.iterator();
            while (it.hasNext()) {
                String image = ((NewsItem) it.next()).image;
                if (image != null) {
                    channel.image = image;
                    AppState.getInstance().needsRefresh = true;
                    return;
                }
            }
        }
    }

    public void onChildFinished(Task task) {
    }

    public void onFinished(Task finishedTask) {
        activity.untrackCallback(finishedTask);
        // Failures with codes other than 3 and 4 end here with no message.
        if (!finishedTask.getResult().isSuccess()) {
            int errCode = finishedTask.getResult().getCode();
            if (errCode == 4 || errCode == 3) {
                Toast.makeText(activity, (int) R.string.network_error, 1).show();
            }
        } else if (finishedTask instanceof CreateChannelApi) {
            CreateChannelApi task = (CreateChannelApi) finishedTask;
            // The action is logged with the response code before that code is checked, so failed
            // creations are recorded too.
            new UserActionEvent().createChannel(activity, ContentListActivity.getOriginalChannelId(activity), ContentListActivity.getKeywords(activity), "docListView", task.getResponse().getCode());
            if (task.getResponse().getCode() == 0) {
                ContentListActivity.disableBookButton(activity);
                Toast.makeText(activity, (int) R.string.operation_succ, 0).show();
                LinkedList<Channel> channels = task.getChannels();
                // A zero code with no usable channel still leaves the book button disabled,
                // because that step ran first.
                if (channels == null || channels.isEmpty() || channels.get(0) == null) {
                    Toast.makeText(activity, (int) R.string.create_channel_failed, 0).show();
                    return;
                }
                Channel channel = (Channel) channels.get(0);
                ContentListActivity.setChannelId(activity, channel.id);
                HipuApplication.getInstance().addTag(channel.name);
                ContentListActivity.setSourceType(activity, 0);
                // The channel takes the list already shown in the fragment, which pickCoverImage
                // then scans.
                channel.topWords = ContentListActivity.getFragment(activity).getNewsList();
                pickCoverImage(channel);
                AppState.getInstance().getCurrentChannelData().addChannel(channel);
                AppState.getInstance().needsRefresh = true;
            }
        }
    }

    public void onCancel() {
    }
}
