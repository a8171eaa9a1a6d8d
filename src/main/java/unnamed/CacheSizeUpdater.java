/*
 * Runnable posted to the UI thread when a CacheSizeTask finishes; it hides the progress bar, shows
 * the size label again and writes the fragment's cacheSizeMb into it.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.financing.R;

class CacheSizeUpdater implements Runnable
{
    final CacheSizeTask task;

    CacheSizeUpdater(CacheSizeTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        TextView textView = (TextView) task.fragment.rootView.findViewById(R.id.cache_size);
        ProgressBar prog = (ProgressBar) task.fragment.rootView.findViewById(R.id.clear_progress_bar);
        if (prog != null)
            prog.setVisibility(View.GONE);
        if (textView != null)
        {
            textView.setVisibility(View.VISIBLE);
            // The whole-megabyte count gets an M suffix, so 12 becomes "12M".
            String cacheSizeText = String.format("%dM", task.fragment.cacheSizeMb);
            textView.setText(cacheSizeText);
        }
    }
}
