package com.wellatro.financing.ui.content;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.widgets.SwipableWebView;

import unnamed.AppState;
import unnamed.CustomWebViewClient;
import unnamed.NewsItem;
import unnamed.WebViewCallback;

/**
 * The article page: title, source, date and content rendered as HTML in the account's font size
 * and the current day or night colours. A tapped image link opens the gallery, any other link the
 * built-in browser.
 */
public class NewsContentView extends SwipableWebView implements WebViewCallback {
    /** Text sizes for the font size setting 0 to 3, as shown by FontSizeAdapter. */
    private static final int[] FONT_SIZES = { 15, 17, 20, 23 };
    /**
     * Start of the alt attribute that marks an image link in the content; getImageIndex counts
     * these.
     */
    private static final String IMAGE_MARKER = "alt=\"http://image1.picserver.example/image.php?";

    public NewsItem news = null;

    public NewsContentView(Context context) {
        super(context);
        // The article HTML is shown without scripts.
        getSettings().setJavaScriptEnabled(false);
        setWebViewClient(new CustomWebViewClient(this));
    }

    /**
     * Renders the item; its content must already be set.
     */
    public void showNews(NewsItem item) {
        news = item;
        int fontSize = AppState.getInstance().getAccount().fontSize;
        // An out-of-range setting falls back to size 1, that is, 17.
        if (fontSize < 0 || fontSize >= FONT_SIZES.length) {
            fontSize = 1;
        }
        getSettings().setDefaultFontSize(FONT_SIZES[fontSize]);
        boolean nightMode = HipuApplication.getInstance().nightMode;
        // The fonts' relative urls resolve against the base URL passed to loadDataWithBaseURL, so
        // they load from the assets' fonts folder.
        String html = "<html><head><meta charset=\"utf-8\"/><style>"
                + "@font-face{font-family:fangzheng;src:url('fonts/fangzheng.ttf');}"
                + "@font-face{font-family:elegant;src:url('fonts/microsoft_elegant.ttf');}"
                + "body{font-family:fangzheng;margin:12px;line-height:1.6;"
                + (nightMode ? "background:#1b1b1b;color:#8a8a8a;}" : "background:#ffffff;color:#333333;}")
                + "h1{font-family:elegant;font-size:1.3em;}.info{font-size:0.8em;color:#999999;}"
                + "img{max-width:100%;}</style></head><body>"
                + "<h1>" + encode(item.title) + "</h1>"
                + "<p class=\"info\">" + encode(item.source) + "&nbsp;&nbsp;" + encode(item.date) + "</p>"
                + (item.content == null ? "" : item.content)
                + "</body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private static String encode(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    @Override
    public void onPageLoaded() {
        // Nothing waits for the page.
    }

    @Override
    public boolean handleUrl(String url) {
        Intent intent;
        int query = url.indexOf("image.php?");
        // Any url containing "image.php?" opens the gallery, but only once an item has been shown.
        if (query >= 0 && news != null) {
            intent = new Intent(getContext(), SlideViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("index", getImageIndex(url.substring(query + "image.php?".length())));
            intent.putExtra("news", news);
        } else {
            intent = new Intent(getContext(), HipuWebViewActivity.class);
            intent.putExtra("url", url);
        }
        getContext().startActivity(intent);
        // Always true: every link is handled here and never loaded in this view.
        return true;
    }

    /**
     * Position of the image among the content's image links, counted the way SlideViewActivity
     * lists them.
     */
    private int getImageIndex(String imageQuery) {
        if (news.content == null) {
            return 0;
        }
        // Markers that end before the first occurrence of the query are counted. If the query is
        // found inside the third marker, the two earlier markers give index 2. If the query is not
        // found, end is -1 and the index is 0.
        int end = news.content.indexOf(imageQuery);
        int index = 0;
        int pos = news.content.indexOf(IMAGE_MARKER);
        while (pos >= 0 && pos + IMAGE_MARKER.length() < end) {
            index++;
            pos = news.content.indexOf(IMAGE_MARKER, pos + IMAGE_MARKER.length());
        }
        return index;
    }
}
