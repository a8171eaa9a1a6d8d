/*
 * Receives finished network tasks for the sidebar home activity and acts on two kinds.
 * Recommended-channel results overwrite the shared recommendation list in AppState and, for a
 * request without a channel id, the sorted channel list too. Alert-message results show the first
 * notice on the activity. A task whose result is not successful is ignored, and cancellations and
 * child completions do nothing.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public class SidebarChannelListener implements TaskListener {

    final SidebarHomeActivity activity;

    public SidebarChannelListener(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinished(Task task) {
        // A transport-level failure stops here for every task type; each branch then also checks
        // its own status before touching shared state.
        if (!task.getResult().isSuccess()) {
            return;
        }

        if ((task instanceof RecommendChannelsRequest)) {
            RecommendChannelsRequest req = (RecommendChannelsRequest) task;
            if (!req.getStatus().isSuccess()) {
                return;
            }
            LinkedList recommendChannels = req.getChannels();
            // A null or empty channel list leaves the stored recommendations and the sorted list
            // as they were, rather than clearing them.
            if ((recommendChannels != null) && (recommendChannels.size() > 0)) {
                AppState.getInstance().recommendChannels.clear();
                AppState.getInstance().recommendChannels.addAll(recommendChannels);

                // Only a request without a channel id (the first page) replaces the sorted list.
                // A copy is stored, so later changes to the recommendations do not reach
                // it.
                if ((req.getChannelId() == null) && (AppState.getInstance().sortedChannels != null)) {
                    AppState.getInstance().sortedChannels.clear();
                    AppState.getInstance().sortedChannels.addAll((LinkedList) recommendChannels.clone());
                    AppState.getInstance().pushEnabled = true;
                }
            }
        } else if ((task instanceof AlertMessageRequest)) {
            AlertMessageRequest req = (AlertMessageRequest) task;
            if ((!req.getResult().isSuccess()) || (!req.getStatus().isSuccess())) {
                return;
            }
            ArrayList<Notice> notices = req.getNotices();
            if ((notices != null) && (notices.size() > 0)) {
                // Only the first notice is shown; any further notices in the same response are
                // dropped.
                SidebarHomeActivity.showNotice(activity, (Notice) notices.get(0));
            }
        }
    }

    @Override
    public void onChildFinished(Task task) {
    }

}
