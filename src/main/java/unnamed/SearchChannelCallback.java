/*
 * Handles the two kinds of task started by the channel search screen. A SearchChannelApi that
 * finishes with code 0 replaces the activity's tagList with the found channels and turns on the
 * keyword row, unless a result's name equals the current keyword ignoring case. A CreateChannelApi
 * either reports failure and re-enables the done button, or saves the new channels, flags app
 * state for refresh and leaves the screen.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.search.SearchChannelActivity;

import java.util.LinkedList;

public class SearchChannelCallback implements TaskListener {

    final SearchChannelActivity activity;

    public SearchChannelCallback(SearchChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildFinished(Task task) {
    }

    @Override
    public void onFinished(Task task) {
        // The task is untracked before any branch, so the activity stops tracking it whatever the
        // outcome.
        activity.untrackCallback(task);

        if (task instanceof SearchChannelApi) {
            // A nonzero code leaves tagList untouched, so the previous results stay shown.
            if (task.getResult().getCode() == 0) {
                LinkedList<Channel> list = ((SearchChannelApi) task).getChannels();
                activity.tagList.clear();
                // Setting recommendEnabled to true makes SearchResultAdapter add the keyword row
                // at position 0.
                activity.recommendEnabled = true;
                if (null != list) {
                    activity.tagList.addAll(list);
                    // if one of the results is exactly the current keyword,
                    // then disable recommendEnabled
                    for (Channel channel : list) {
                        if (channel.name != null
                                && channel.name
                                .equalsIgnoreCase(activity.currentKeyword)) {
                            activity.recommendEnabled = false;
                            break;
                        }
                    }
                }
                // The adapter is refreshed here only while the search list is visible;
                // SearchTextWatcher also notifies it on each text change.
                if (activity.searchList.getVisibility() == View.VISIBLE)
                    activity.searchAdapter.notifyDataSetChanged();

            }
        } else if (task instanceof CreateChannelApi) {
            if (!task.getResult().isSuccessful()) {
                activity.showProgress(false);
                activity.doneButton.setEnabled(true);
                Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT)
                        .show();

            } else {
                CreateChannelApi ccApi = (CreateChannelApi) task;
                // Success needs both the transport result and the server response; a failed
                // response takes the failure branch and re-enables the done button, as a failed
                // transport does above.
                if (ccApi.getResult().isSuccessful()
                        && ccApi.getResponse().isSuccess()) {
                    Toast.makeText(activity, R.string.operation_succ, Toast.LENGTH_SHORT)
                            .show();
                    activity.setResult(Activity.RESULT_OK);

                    // save new created channel to db
                    final LinkedList<Channel> list = ccApi.getChannels();
                    if (null != list) {
                        // The new channels are added to the current channel data and each name is
                        // added as a tag, after RESULT_OK has been set.
                        AppState.getInstance().getCurrentChannelData().addChannels(list);
                        for (Channel c : list) {
                            HipuApplication.getInstance().addTag(c.name);
                        }
                    }

                    // notify guide channel update
                    AppState.getInstance().needsRefresh = true;

                    // Leaving through onBackPressed uses the activity's own back handling, with
                    // RESULT_OK already set.
                    activity.onBackPressed();

                } else {
                    Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT)
                            .show();
                    activity.doneButton.setEnabled(true);
                    activity.showProgress(false);
                }
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
