/*
 * Runs cache measuring or cache clearing off the UI thread for SettingsFragment, chosen by the
 * first execute argument. onPreExecute hides the size label and shows the progress bar. When the
 * work ends, onPostExecute posts a CacheSizeUpdater. That updater shows the fragment's cacheSizeMb
 * field, which computeCacheSize or clearCache set, not the returned Long.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.financing.R;

class CacheSizeTask extends AsyncTask<Integer, Integer, Long>
{
    final SettingsFragment fragment;

    CacheSizeTask(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    final static int TASK_CALC = 1;
    final static int TASK_CLEAR = 2;

    @Override
    protected Long doInBackground(Integer... params)
    {

        // Only params[0] is read. An id that is neither TASK_CALC nor TASK_CLEAR does no work and
        // returns 0.
        final int taskId = params[0];
        long size = 0;
        if (taskId == TASK_CALC)
        {
            size = fragment.computeCacheSize();
        }
        else if (taskId == TASK_CLEAR)
        {
            fragment.clearCache();
        }
        return size;
    }


    @Override
    protected void onPostExecute(Long result)
    {
        showResult(result);
    }

    @Override
    protected void onPreExecute()
    {
        /* pre execute on UI thread */
        TextView textView = (TextView) fragment.rootView.findViewById(R.id.cache_size);
        ProgressBar prog = (ProgressBar) fragment.rootView.findViewById(R.id.clear_progress_bar);
        textView.setVisibility(View.GONE);
        prog.setVisibility(View.VISIBLE);

    }

    protected void showResult(Long result)
    {
        fragment.activity.runOnUiThread(new CacheSizeUpdater(this));
    }
};
