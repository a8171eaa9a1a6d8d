/*
 * Handles the channel-creation result of the add-channel guide step. On success it hides the
 * progress bar and passes the task to handleChannels. On failure it calls onNext again while
 * guideLimit lasts. Once guideLimit is used up, it resets the limit to 6, shows a communication
 * error and re-enables the next button.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideAddChannelActivity;

public class UserGuideAddChannelCallback implements TaskListener {
	final UserGuideAddChannelActivity activity;
	
	public UserGuideAddChannelCallback(UserGuideAddChannelActivity a) {
		activity = a;
	}

	@Override
	public void onChildFinished(Task task) {
	}

	@Override
	public void onFinished(Task task) {
        if (task instanceof CreateChannelApi)
        {
            CreateChannelApi referTask = (CreateChannelApi)task;
            if (referTask.getResult().isSuccess() && referTask.getStatus().isSuccess())
            {
                activity.progressBar.setVisibility(ProgressBar.GONE);
                UserGuideAddChannelActivity.handleChannels(activity, referTask);
                return;
            }
            if(activity.guideLimit > 0)
            {
                activity.guideLimit--;
                // The retry calls onNext with a null view, so onNext must not depend on its
                // argument.
                activity.onNext(null);
            } else
            {
                activity.progressBar.setVisibility(ProgressBar.GONE);
                // After this reset a new attempt can run up to seven requests, one plus six
                // retries, before the error shows again.
                activity.guideLimit = 6;
                Toast.makeText(activity, R.string.communication_error, Toast.LENGTH_SHORT).show();
                activity.nextButton.setEnabled(true);
            }
        }
	}

	@Override
	public void onCancel() {
	}
}
