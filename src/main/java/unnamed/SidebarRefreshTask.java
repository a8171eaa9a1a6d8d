/*
 * Background job: records the app close event with the elapsed time taken from the application,
 * clears the file cache, resets the shared refresh flag and purges old documents from the news
 * database.
 */
package unnamed;

import android.os.AsyncTask;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

public class SidebarRefreshTask extends AsyncTask<Void, Void, Void> {

    final SidebarHomeActivity activity;

    public SidebarRefreshTask(SidebarHomeActivity activity) {
        this.activity = activity;
    }

    protected Void refreshData(Void[] params) {
        new AppEvent().closeAppWithTime(activity, HipuApplication.getInstance().takeElapsedTime());
        FileUtils.clearCache();
        AppState.getInstance().needsRefresh = false;
        NewsDatabase.purgeOldDocs();
        return null;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return refreshData(params);
    }

}
