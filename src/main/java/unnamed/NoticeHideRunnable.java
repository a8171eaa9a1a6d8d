/*
 * Runs on the UI thread after a notice file has been downloaded: hides the activity's progress
 * bar, then asks the activity to show the local image.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.sidebar.NoticeActivity;

class NoticeHideRunnable implements Runnable {

    final NoticeFileTask task;

    NoticeHideRunnable(NoticeFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.progressBar.setVisibility(View.GONE);

        NoticeActivity.showLocalImageFor(task.activity);
    }

}
