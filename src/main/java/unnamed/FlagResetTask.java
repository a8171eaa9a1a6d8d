package unnamed;

import android.os.AsyncTask;

/**
 * Background task that clears the app state's dirty flag.
 */
class FlagResetTask extends AsyncTask
{

    protected Void refreshInBackground(Void avoid[])
    {
        AppState.get().needsRefresh = false;
        return null;
    }

    protected Object doInBackground(Object aobj[])
    {
        return refreshInBackground((Void[])aobj);
    }

    FlagResetTask(SidebarResponseListener sidebarresponselistener)
    {
        handler = sidebarresponselistener;
    }

    final SidebarResponseListener handler;
}
