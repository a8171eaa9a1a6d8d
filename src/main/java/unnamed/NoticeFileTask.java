/*
 * Once the inherited download finishes, checks that the task was not cancelled and that the
 * returned path names an existing file, then switches to the notice activity's UI thread to show
 * it.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.financing.ui.sidebar.NoticeActivity;

import java.io.File;

public class NoticeFileTask extends FileDownloadTask {

    final NoticeActivity activity;

    public NoticeFileTask(NoticeActivity activity) {
        this.activity = activity;
    }

    protected void showNoticeFile(String path) {
        if ((this.cancelled) || (TextUtils.isEmpty(path)) || (!new File(path).exists()))
            return;

        NoticeFileTask.this.activity.runOnUiThread(new NoticeHideRunnable(this));
    }

    @Override
    protected void onPostExecute(Object result) {
        showNoticeFile((String) result);
    }

}
