/*
 * WebView client that serves two bundled font files from the app's assets and defers other
 * requests to the default handling. When NetworkUtil says resources may not load, it answers
 * requests with a raw transparent resource instead. A WebViewCallback, which may be null, is told
 * when a page other than about:blank finishes and may claim URL navigations.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import java.io.IOException;

public class CustomWebViewClient extends WebViewClient {
	private WebViewCallback callback = null;

	public CustomWebViewClient(WebViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (url != null && !url.equals("about:blank")) {
			if (callback != null) {
				// the callback is only notified on API levels 14 and 15
				if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 16) {
					callback.onPageLoaded();
				}
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.d("*****", "webview client on receive error");
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,	String url) {
		// Only these two exact asset URLs are served from the asset folder. Any other .ttf URL, or
		// an IOException while opening the asset, falls through to the network check below.
		if (url.endsWith(".ttf")) {
			if (url.equals("file:///android_asset/fonts/fangzheng.ttf")) {
				AssetManager am = HipuApplication.getInstance().getAssets();
				try {
					return new WebResourceResponse("text/bin", "UTF-8", am.open("fonts/fangzheng.ttf"));
			        } catch (IOException e)   {
			            e.printStackTrace();
			        }
			} else if (url.equals("file:///android_asset/fonts/microsoft_elegant.ttf")) {
				AssetManager am = HipuApplication.getInstance().getAssets();
				try {
					return new WebResourceResponse("text/bin", "UTF-8", am.open("fonts/microsoft_elegant.ttf"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// When loading is not allowed, every request that reaches this point gets the transparent
		// drawable's bytes instead of real content.
		if (!NetworkUtil.canLoadResources()) {
			final Resources resources = HipuApplication.getInstance().getResources();
			return new WebResourceResponse("text/bin", "UTF-8", resources.openRawResource(R.drawable.transparent));
		} else {
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.d("HipuWebViewClient", "shouldOverrideUrl:" + url);
		if (callback != null) {
			// Returning true tells the WebView that the callback took the URL, so the WebView does
			// not load it itself.
			if (callback.handleUrl(url)) {
				return true;
			}
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
