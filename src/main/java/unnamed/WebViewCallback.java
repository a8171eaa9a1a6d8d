/*
 * Callback for CustomWebViewClient that receives page-finished notices and can claim URLs before
 * the WebView loads them.
 */
package unnamed;

public interface WebViewCallback {
	public void onPageLoaded();
	public boolean handleUrl(String url);
}
