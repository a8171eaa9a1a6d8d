/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra. JavaScript is
 * off, built-in zoom controls are on, and a HipuWebChromeClient is attached that is given this
 * activity.
 */
package com.wellatro.financing.ui.content;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import unnamed.HipuWebChromeClient;

public class HipuWebViewActivity extends HipuBaseActivity {
    WebView webView;

    public ProgressBar progressBar = null;

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hipu_web_view_layout);

        webView = (WebView) this.findViewById(R.id.webView1);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        // The client is given this activity, and progressBar is already assigned when it is
        // attached.
        webView.setWebChromeClient(new HipuWebChromeClient(this));
        WebSettings settings =  webView.getSettings();
        settings.setJavaScriptEnabled(false);
        // Content access is turned off only above API level 10; older levels skip the call.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            settings.setAllowContentAccess(false);
        }

        settings.setBuiltInZoomControls(true);

        // When the extra is missing the URL is null, and it is passed straight to loadUrl.
        String url = getIntent().getStringExtra("url");
        loadUrl(url);

    }
}
