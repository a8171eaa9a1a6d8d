/*
 * Clears the shared needsRefresh flag on a background thread; doInBackground only forwards its
 * untyped arguments to refreshInBackground.
 */
package unnamed;

import android.os.AsyncTask;

class FlagResetTask extends AsyncTask
{

    protected Void refreshInBackground(Void params[])
    {
        AppState.get().needsRefresh = false;
        return null;
    }

    protected Object doInBackground(Object params[])
    {
        return refreshInBackground((Void[])params);
    }

    FlagResetTask(SidebarResponseListener listener)
    {
        this.listener = listener;
    }

    final SidebarResponseListener listener;
}
