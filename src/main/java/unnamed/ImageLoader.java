/*
 * Shows remote images in views, using an on-disk cache and a queue of download tasks. display
 * first looks for a cached file and decodes it in the background. Otherwise it shows a
 * placeholder, wraps the view, URL and type in an ImageRequest with its own ImageDownloadTask, and
 * enqueues it for the dispatcher. Three lists hold requests: active downloads, requests paused
 * with their Context, and requests waiting on an identical download already queued. When a task
 * finishes, its listener shows the bitmap and removeRequest serves the waiting duplicates. Each
 * view's tag holds the URL it last asked for, so late results for a reused view are dropped.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.WeiboTextView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ImageLoader {
    static final String TAG = ImageLoader.class.getName();

    private static ImageLoader instance = null;

    /**
     * Requests that are queued or running, in the order dispatchList hands their tasks out.
     */
    private volatile LinkedList downloadingList = new LinkedList();

    /**
     * Requests of a paused Context, kept with cancelled tasks until resumeForContext requeues
     * them.
     */
    private volatile LinkedList pendingList = new LinkedList();

    /**
     * Requests whose URL, type and size match one already queued. They get no download of their
     * own and are served from the shared cached file in removeRequest.
     */
    private volatile LinkedList deferredList = new LinkedList();

    /**
     * Placeholders are cached statically and loaded on first use; clearPlaceholders drops them.
     */
    static Drawable placeholder68 = null;

    static Drawable placeholder90x78 = null;

    static Drawable placeholder320x180 = null;

    static Drawable placeholder654x290 = null;

    static Drawable placeholderDefault = null;

    TaskListener listener = new ImageLoaderListener(this);

    private ImageLoader() {
    }

    /**
     * Returns the cached placeholder for a size type and loads it on first use. Types 0, 1 and 3
     * choose the night variant from the application's night-mode flag at load time, so a later
     * mode change takes effect only after clearPlaceholders. Types 0 and 1 load the same pair of
     * resources. Types outside 0 to 4 give null, which leaves an ImageView empty.
     */
    private Drawable getPlaceholder(int type) {
        Resources res = HipuApplication.getInstance().getResources();
        Drawable result = null;
        boolean nightMode = HipuApplication.getInstance().nightMode;

        switch (type) {
            case 4:
                if (placeholder68 == null) {
                    placeholder68 = res.getDrawable(R.drawable.placeholder_68x68);
                }
                result = placeholder68;
                break;
            case 3:
                if (placeholder90x78 == null) {
                    if (nightMode) {
                        placeholder90x78 = res.getDrawable(R.drawable.placeholder_90x78_nt);
                    } else {
                        placeholder90x78 = res.getDrawable(R.drawable.placeholder_90x78);
                    }
                }
                result = placeholder90x78;
                break;
            case 1:
                if (placeholder654x290 == null) {
                    if (nightMode) {
                        placeholder654x290 = res.getDrawable(R.drawable.placeholder_654x290_nt);
                    } else {
                        placeholder654x290 = res.getDrawable(R.drawable.placeholder_654x290);
                    }
                }
                result = placeholder654x290;
                break;
            case 2:
                if (placeholder320x180 == null) {
                    placeholder320x180 = res.getDrawable(R.drawable.placeholder_320x180);
                }
                result = placeholder320x180;
                break;
            case 0:
                if (placeholderDefault == null) {
                    if (nightMode) {
                        placeholderDefault = res.getDrawable(R.drawable.placeholder_654x290_nt);
                    } else {
                        placeholderDefault = res.getDrawable(R.drawable.placeholder_654x290);
                    }
                }
                result = placeholderDefault;
                break;
        }
        return result;
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Looks for the cache file for this URL and type. If it exists, a background decode starts and
     * the method returns true, so display stops before any placeholder or download.
     */
    private boolean showCachedIfExists(View v, String url, int type) {
        boolean result = false;
        String imagePath = FileUtils.getImagePath(url, type);
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            decodeAsync(v, imagePath, type);
            result = true;
        }
        return result;
    }

    /**
     * Each call starts its own AsyncTask; the view is what the decoded bitmap is posted to.
     */
    private void decodeAsync(View v, String originPath, int type) {
        new DecodeBitmapTask(this).execute(originPath, v);
    }

    /**
     * Adds a request to the pending list. If an entry with the same URL, type and size is already
     * pending, the request goes to the deferred list instead.
     */
    private void addPending(ImageRequest req) {
        boolean isDup = false;
        for (int i = 0; i < pendingList.size(); i++) {
            ImageRequest r = (ImageRequest) pendingList.get(i);
            if (r.type == req.type
                    && r.url.equals(req.url)
                    && r.width == req.width
                    && r.height == req.height
                    && req.viewRef != null) {
                isDup = true;
                addDeferred(req);
                break;
            }
        }
        if (!isDup) {
            pendingList.add(req);
        }

        Logger.debug("******", "pending list size =" + pendingList.size());
    }

    /**
     * Decodes the cached file on the calling thread and shows it, but only while the view's tag
     * still names this URL; a view reused for another URL keeps its newer image. A view with no
     * tag accepts any URL.
     */
    final void showBitmap(View v, String url, int type) {
        Bitmap tmp = null;

        String originUrl = (String) v.getTag();
        if (originUrl != null && !originUrl.equals(url)) {
            return;
        }

        String imagePath = FileUtils.getImagePath(url, type);
        try {
            tmp = BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError ex) {
            Logger.info(TAG, "Out of memory catched.");
            tmp = null;
            System.gc();
        }

        if (tmp != null) {
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                clearImage(imageView);
                imageView.setImageBitmap(tmp);
            } else if (v instanceof WeiboTextView) {
                WeiboTextView weiboText = (WeiboTextView) v;
                String originViewUrl = (String) weiboText.getTag();
                if (originViewUrl != null && originViewUrl.equals(url))
                    weiboText.setImage(tmp);
                else
                    return;
            }
        } else {
            // A file that fails to decode is deleted, so a later display downloads it again.
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    private void addDeferred(ImageRequest req) {
        deferredList.add(req);
        Logger.debug("******", "pending list size =" + pendingList.size());
    }

    /**
     * Drops every request made for this Context from all three lists, matching by the Context's
     * hash code, without cancelling tasks. The i-- after each removal makes the loop re-read the
     * index the next element shifted into.
     */
    public void clearForContext(Context ctx) {
        if (null == ctx) {
            return;
        }
        int hash = ctx.hashCode();

        for (int i = 0; i < downloadingList.size(); i++) {
            ImageRequest req = (ImageRequest) downloadingList.get(i);
            if (req.contextHash == hash) {
                downloadingList.remove(i);
                i--;
            }
        }

        for (int i = 0; i < pendingList.size(); i++) {
            ImageRequest req = (ImageRequest) pendingList.get(i);
            if (req.contextHash == hash) {
                pendingList.remove(i);
                i--;
            }
        }

        for (int i = 0; i < deferredList.size(); i++) {
            ImageRequest req = (ImageRequest) deferredList.get(i);
            if (req.contextHash == hash) {
                deferredList.remove(i);
                i--;
            }
        }

    }

    public void display(View v, String url, int type) {
        display(v, url, type, false, false);
    }

    public void display(View v, String url, int type, boolean skipPrefix) {
        display(v, url, type, false, skipPrefix);
    }

    /**
     * When background is true, the view's current drawable is left alone: it is not cleared for an
     * empty URL and no placeholder is set. skipPrefix goes to the download task and decides
     * whether the thumbnail service base is cleared.
     */
    public void display(View v, String url, int type, boolean background, boolean skipPrefix) {
        if (v == null) {
            return;
        }

        if (url == null || url.length() < 1) {
            if (!background && (v instanceof ImageView)) {
                ImageView imageView = (ImageView) v;
                clearImage(imageView);
            }
            return;
        }

        // The tag is set before any async work so that showBitmap can reject results meant for an
        // earlier URL of the same view.
        v.setTag(url); // set a tag for origin image url

        if (showCachedIfExists(v, url, type)) {
            return;
        }

        // fall back to a cached type 6 image
        if (type == 1) {
            // Only the cache is checked for type 6; a download is always for the requested type.
            if (showCachedIfExists(v, url, 6)) {
                return;
            }
        }

        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            if (background == false) {
                imageView.setImageDrawable(getPlaceholder(type));
            }
        }

        // Without a connection the placeholder stays and no request is queued.
        if (!NetworkUtil.isConnected()) {
            return;
        }

        ImageRequest req = new ImageRequest(v, url, type);
        ImageDownloadTask task = new ImageDownloadTask(listener);
        task.load(req, skipPrefix);
        req.task = task;
        enqueue(req);
        resumeDownloads();
    }

    /**
     * Detaches the old drawable's callback before clearing, so the drawable no longer refers to
     * the view. A view without a drawable is left as it is.
     */
    public void clearImage(ImageView imageView) {
        Drawable obtainDrawable = imageView.getDrawable();
        if (obtainDrawable != null) {
            obtainDrawable.setCallback(null);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Follows the same flow as display, fixed to type 4, but sets no placeholder. load(req) always
     * clears the base URL, so the raw URL is fetched.
     */
    public void displayThumbnail(ImageView imageView, String url) {
        if (imageView == null || url == null || url.length() < 1) {
            return;
        }

        imageView.setTag(url);

        String imagePath = FileUtils.getImagePath(url, 4);
        File imageFile = new File(imagePath);

        if (imageFile.exists()) {
            decodeAsync(imageView, imagePath, 4);
        } else {
            if (!NetworkUtil.isConnected()) {
                return;
            }

            ImageRequest req = new ImageRequest(imageView, url, 4);
            ImageDownloadTask task = new ImageDownloadTask(listener);
            task.load(req);
            req.task = task;
            enqueue(req);
            resumeDownloads();
        }
    }

    /**
     * Scans downloadingList once and checks each entry, first for the same view, then for the same
     * URL, type and size. For the same view, the older request is removed with its view and task
     * references cleared, and the new one is appended, so only the latest URL for a view is
     * downloaded. For the same image, the new request is deferred and shares the earlier download.
     * Example: two views asking for one URL with type 2 give one download and one deferred
     * request.
     */
    public synchronized void enqueue(ImageRequest req) {
        boolean isDup = false;

        for (int i = 0; i < downloadingList.size(); i++) {
            ImageRequest r = (ImageRequest) downloadingList.get(i);

            if (r.viewRef != null
                    && req.viewRef != null
                    && r.viewRef.get() == req.viewRef.get()) {
                isDup = true;
                r.viewRef = null;
                r.task = null;
                downloadingList.remove(i);
                downloadingList.add(req);
                break;
            }

            if (r.type == req.type
                    && r.url.equals(req.url)
                    && r.width == req.width
                    && r.height == req.height
                    && req.viewRef != null) {
                isDup = true;
                addDeferred(req);
                break;
            }
        }
        if (!isDup) {
            downloadingList.add(req);
        }
    }

    /**
     * Fills list for the dispatcher and stops once it holds max entries. Requests not marked
     * pending are served first, then pending ones get the remaining room. Each task's
     * collectDispatch receives the list and a limit, and the room left is recomputed from
     * list.size(). Example: if max is 3 and the first two tasks add one entry each, the rest get
     * room for 1.
     */
    public synchronized void dispatchList(List list, int max) {
        int remaining = max;
        for (int i = 0; i < downloadingList.size(); i++) {
            ImageRequest r = (ImageRequest) downloadingList.get(i);
            if (!r.isPending) {
                r.task.collectDispatch(list, max);
                remaining = max - list.size();
                if (remaining == 0) {
                    break;
                }
            }
        }

        if (remaining > 0) {
            for (int i = 0; i < downloadingList.size(); i++) {
                ImageRequest r = (ImageRequest) downloadingList.get(i);
                if (r.isPending) {
                    r.task.collectDispatch(list, remaining);
                    if (max - list.size() == 0) {
                        break;
                    }
                }
            }
        }

    }

    public void resumeDownloads() {
        TaskDispatcher.getInstance().postDispatch(true);
    }

    /**
     * Cancels the running tasks of this Context and moves their requests to pendingList. Deferred
     * requests of the Context also go to pending. The others are enqueued again, where they may be
     * deferred once more or become active if their original was just paused.
     */
    public void pauseForContext(Context ctx) {
        if (ctx == null) return;
        int ctxHash = ctx.hashCode();

        for (int i = 0; i < downloadingList.size(); i++) {
            int h = ((ImageRequest) downloadingList.get(i)).contextHash;
            if (h == ctxHash) {
                ImageRequest tmpReq = (ImageRequest) downloadingList.get(i);
                tmpReq.task.cancel();
                downloadingList.remove(i);
                pendingList.add(tmpReq);
                i--;
                Logger.debug(TAG, "remove item from downloading list");
            }
        }

        // move deferred requests of this context to the pending list
        LinkedList tmpList = deferredList;
        // The deferred list is swapped for a fresh one before the loop, because enqueue and
        // addPending can append deferred requests and must not grow the list being walked.
        deferredList = new LinkedList();
        for (int i = 0; i < tmpList.size(); i++) {
            ImageRequest item = (ImageRequest) tmpList.get(i);
            if (item.contextHash == ctxHash) {
                item.task.cancel();
                addPending(item);
            } else {
                enqueue(item);
            }
        }

    }

    /**
     * Runs when a request's task finishes. It removes that exact request from downloadingList and
     * pendingList. Each deferred request for the same URL, type and size is served from the cached
     * file if its view is still alive and tagged with that URL. Every deferred match is removed
     * whether it was shown or not, and the index and size are adjusted after each removal.
     */
    public synchronized void removeRequest(ImageRequest req) {
        for (int i = 0; i < downloadingList.size(); i++) {
            ImageRequest tmpReq = (ImageRequest) downloadingList.get(i);
            if (tmpReq == req) {
                downloadingList.remove(i);
                break;
            }
        }

        int size = deferredList.size();
        for (int i = 0; i < size; i++) {
            ImageRequest r = (ImageRequest) deferredList.get(i);
            if (r.url.equals(req.url) && r.type == req.type
                    && r.width == req.width && r.height == req.height) {
                if (r.viewRef != null && r.viewRef.get() != null) {
                    String originViewUrl = (String) ((View) r.viewRef.get()).getTag();
                    if (originViewUrl != null && originViewUrl.equals(req.url)) {
                        showBitmap((View) r.viewRef.get(), r.url, r.type);
                    }
                }
                deferredList.remove(i);
                i--;
                size = deferredList.size();
            }
        }

        for (int i = 0; i < pendingList.size(); i++) {
            ImageRequest tmpReq = (ImageRequest) pendingList.get(i);
            if (tmpReq == req) {
                pendingList.remove(i);
                i = i - 1;
                break;
            }
        }
    }

    /**
     * Drops all cached placeholders, so the next getPlaceholder call reloads them using the
     * current night-mode flag.
     */
    public void clearPlaceholders() {
        placeholder68 = null;
        placeholder90x78 = null;
        placeholder320x180 = null;
        placeholder654x290 = null;
        placeholderDefault = null;
    }

    /**
     * Resets the pending requests of this Context and enqueues them again. The whole deferred list
     * is also enqueued again, with tasks of this Context reset first, and enqueue may send items
     * back to deferred.
     */
    public void resumeForContext(Context ctx) {
        if (ctx == null) return;
        int ctxHash = ctx.hashCode();

        // pending list
        for (int i = 0; i < pendingList.size(); i++) {
            int h = ((ImageRequest) pendingList.get(i)).contextHash;
            if (h == ctxHash) {
                ImageRequest tmpReq = (ImageRequest) pendingList.get(i);
                tmpReq.task.reset();
                pendingList.remove(i);
                enqueue(tmpReq);
                i--;
                Logger.info(TAG, "remove item from downloading list");
            }
        }

        // deferred list
        LinkedList tmpList = deferredList;
        // Swapped before the loop for the same reason as in pauseForContext: enqueue may append to
        // deferredList while the loop runs.
        deferredList = new LinkedList();
        for (int i = 0; i < tmpList.size(); i++) {
            ImageRequest item = (ImageRequest) tmpList.get(i);
            if (item.contextHash == ctxHash) {
                item.task.reset();
            }
            enqueue(item);
        }
    }

}
