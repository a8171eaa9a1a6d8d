/*
 * Carries one image request: the target view held weakly, the URL, the size type, and the pixel
 * size used for type 5. It also stores the hash of the view's Context, which groups requests for
 * pause, resume and clear.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public class ImageRequest {

    public WeakReference viewRef = null;

    public String url = null;

    /**
     * Stays 0 for requests made without a view.
     */
    public int contextHash = 0;

    public int type = 0;

    public int width = 68;

    public int height = 68;

    public boolean isPending = true;

    public ImageDownloadTask task = null;

    public ImageRequest(View v, String url, int type) {
        if (v != null) {
            viewRef = new WeakReference(v);
        }
        isPending = false; // a new request is not pending
        contextHash = v.getContext().hashCode();
        this.url = url;
        this.type = type;
    }

    public ImageRequest(String url, int type) {
        viewRef = null;
        isPending = false; // a new request is not pending
        contextHash = 0;
        this.url = url;
        this.type = type;
    }
}
