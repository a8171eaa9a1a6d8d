/*
 * Handles completion of image download tasks for ImageLoader. A finished ImageDownloadTask shows
 * its bitmap on the requesting view if that view is still alive, then removeRequest clears the
 * request and serves its deferred duplicates. The other callbacks do nothing.
 */
package unnamed;

import android.view.View;

class ImageLoaderListener implements TaskListener {
    final ImageLoader loader;

    ImageLoaderListener(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onFinished(Task t) {
        if (t instanceof ImageDownloadTask) {
            ImageRequest req = ((ImageDownloadTask) t).imageRequest;
            if (req != null) {
                if (req.viewRef != null && req.viewRef.get() != null) {
                    loader.showBitmap((View) req.viewRef.get(), req.url, req.type);
                }
                loader.removeRequest(req);
            }
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onChildFinished(Task task) {
    }
}
