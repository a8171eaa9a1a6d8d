/*
 * Copies the web page's load progress onto the activity's progress bar and hides the bar once
 * loading is complete.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wellatro.financing.ui.content.HipuWebViewActivity;

public class HipuWebChromeClient extends WebChromeClient {
	final HipuWebViewActivity activity;
	
	public HipuWebChromeClient(HipuWebViewActivity a) {
		activity = a;
	}
	@Override
    public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// Progress runs from 0 to 100, so only a full load hides the bar. Nothing here shows it
		// again.
		if (newProgress > 99)
			activity.progressBar.setVisibility(ProgressBar.GONE);
	}
}
