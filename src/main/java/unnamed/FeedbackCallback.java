/*
 * Reacts to the end of a feedback-sending task for a FeedbackActivity: it untracks the task,
 * re-enables the send button and hides the progress bar, then acts on the result. A successful
 * FeedbackRequest with response code 0 toasts success and closes the screen, and a nonzero code
 * toasts failure. A failed task result shows no toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.FeedbackActivity;

public class FeedbackCallback implements TaskListener {
    final FeedbackActivity activity;

    public FeedbackCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildFinished(Task task) {
    }

    @Override
    public void onFinished(Task task) {
        activity.untrackCallback(task);
        activity.sendButton.setEnabled(true);

        activity.progressBar.setVisibility(View.GONE);

        // When the task result itself failed, only the button and the progress bar are restored,
        // so the user can press send again without seeing a message.
        if (task.getResult().isSuccessful()) {
            if (task instanceof FeedbackRequest) {
                if (((FeedbackRequest) task).getResponse().getCode() == 0) {
                    // success
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.feedback_send_success, Toast.LENGTH_SHORT)
                            .show();
                    // finish() runs only after response code 0; on any other code the activity
                    // stays open with its form for another attempt.
                    activity.finish();
                } else {
                    // failure
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.feedback_send_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

    }

    @Override
    public void onCancel() {
    }
}
