/*
 * Handles finished topic tasks for MoreTopicsActivity by their type. A ChannelEvent that succeeds
 * with a group fills the activity's channel group. Its tag names go to the application and to
 * preferences, the tabs are rebuilt and the raw JSON is saved. Any other ChannelEvent outcome
 * calls loadMoreTopics. Successful channel creation or deletion updates the current channel data
 * from its first entry and sets needsRefresh.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.sidebar.MoreTopicsActivity;

import java.util.LinkedList;

public class TopicsResponseHandler implements TaskListener
{
    final MoreTopicsActivity activity;

    public TopicsResponseHandler(MoreTopicsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChildFinished(Task task)
    {

    }

    @Override
    public void onFinished(Task task)
    {
        if (task instanceof ChannelEvent)
        {
            // Cleared on every ChannelEvent outcome, before any success check.
            activity.channelEvent = null;
            ChannelEvent req = (ChannelEvent) task;
            if (req.getResult().isSuccess() && req.getResponse().isSuccess())
            {
                activity.channelGroup = req.getGroup();

                if (activity.channelGroup != null)
                {
                    activity.progressBar.setVisibility(View.GONE);
                    HipuApplication.getInstance().moreTopicTags = activity.channelGroup.getTagNames();
                    Prefs.put("moreTopicTags", activity.channelGroup.getTagNames());
                    MoreTopicsActivity.refreshTabs(activity);
                    FileUtils.save(activity.channelGroup.rawJson);
                    // This return keeps a successful refresh from also running loadMoreTopics
                    // below.
                    return;
                }
            }

            // Reached when the task result or the response failed, or the group was null.
            MoreTopicsActivity.loadMoreTopics(activity);
        }
        else if (task instanceof CreateChannelApi)
        {
            CreateChannelApi req = (CreateChannelApi) task;
            if (req.getResult().isSuccess() && req.getResponse().isSuccess())
            {
                LinkedList<Channel> channels = req.getChannels();
                if (channels != null && channels.size() > 0)
                {
                    // Only the first returned channel is added to the current channel data.
                    AppState.getInstance().getCurrentChannelData().addChannel(channels.get(0));
                    AppState.getInstance().needsRefresh = true;
                }
            }
        }
        else if (task instanceof DeleteChannelApi)
        {
            DeleteChannelApi req = (DeleteChannelApi) task;
            if (req.getResult().isSuccess() && req.getResponse().isSuccess())
            {
                String[] deletedChannels = req.getDeletedChannels();
                if (deletedChannels != null && deletedChannels.length > 0)
                {
                    // Only the first deleted channel is removed locally, and an empty or null
                    // array leaves the data and needsRefresh unchanged.
                    AppState.getInstance().getCurrentChannelData().removeChannel(deletedChannels[0]);
                    AppState.getInstance().needsRefresh = true;
                }
            }
        }
    }

    @Override
    public void onCancel()
    {

    }

}
