/*
 * One page of the slide gallery: a frame holding a zoomable image view, a failure label and a
 * circular progress view, inflated from a layout. setImageUrl builds the request URL and shows a
 * cached small image if one decodes. Otherwise it tries a cached large image and starts a
 * SlideViewImageTask with the URL and the small-image cache path. The static showImage helper and
 * the public fields let code that holds the item update it. cancelLoading clears the image and
 * cancels the task; getImageFileName reports which cached file, if any, is shown.
 */
package com.wellatro.financing.ui.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.pinch2zoom.GestureImageView;
import com.wellatro.financing.ui.widgets.CircleProgress;

import java.util.concurrent.RejectedExecutionException;

import unnamed.DownloadExecutor;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.SlideViewImageTask;

public class SlideViewItem extends FrameLayout {

    GestureImageView imageView = null;
    TextView failedText = null;
    public CircleProgress progress = null;
    String url = null;
    /**
     * Set only when setImageUrl receives a URL without news_id. Otherwise it keeps its earlier
     * value, and largeImagePath is built from that value.
     */
    String rawUrl = null;
    boolean cancelled = false;
    /**
     * Set when a cached large image decoded in setImageUrl; it stops showBitmapFile from raising
     * the failure label over that image.
     */
    public boolean isLargeImageLoaded = false;
    public boolean isSmallImageLoaded = false;
    /**
     * Cache path for the request URL with kind 0; getImageFileName returns it in preference to
     * largeImagePath.
     */
    public String smallImagePath = null;
    String largeImagePath = null;
    SlideViewImageTask imageLoadTask = null;
    public SlideViewItem(Context context) {
        // The chained constructors end in the three-argument one, which inflates the layout once.
        this(context, null);
    }

    public SlideViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Returns null instead of throwing when the file is missing, cannot be decoded or does not fit
     * in memory. An OutOfMemoryError is swallowed silently, and other exceptions are printed.
     */
    private Bitmap decodeFile(String fileName) {
        Bitmap resultBitmap = null;
        try {
            resultBitmap = BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultBitmap;
    }

    private Drawable loadPlaceholder(int resourceID) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap placeholder = BitmapFactory.decodeStream(getResources().openRawResource(resourceID));
        return new BitmapDrawable(this.getResources(), placeholder);
    }



    public static void showImage(SlideViewItem self, String fileName) {
        self.showBitmapFile(fileName);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.slide_view_item, this, true);
        imageView = (GestureImageView) contentView.findViewById(R.id.image);
        failedText = (TextView) contentView.findViewById(R.id.txtFailed);
        progress = (CircleProgress) contentView.findViewById(R.id.progress);
    }

    /**
     * On success the resource is cleared before the bitmap is set. On failure the label appears
     * only if no large image is already showing.
     */
    private void showBitmapFile(String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bitmap != null) {
            imageView.setImageResource(-1);
            imageView.setImageBitmap(bitmap);
        } else {
            if (!isLargeImageLoaded) {
                failedText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the shown image, sets cancelled, and asks the download task, if one was started, to
     * stop.
     */
    public void cancelLoading() {
        if (imageView != null) {
            imageView.setImageResource(-1);
        }
        cancelled = true;
        if (imageLoadTask != null) {
            imageLoadTask.cancelDownload();
        }
    }

    public String getImageFileName() {
        if (isSmallImageLoaded) {
            return smallImagePath;
        } else if (isLargeImageLoaded) {
            return largeImagePath;
        } else {
            return null;
        }
    }

    public GestureImageView getImageView() {
        return imageView;
    }

    public void setImageUrl(String rawUrl, String newsId) {
        // A URL without news_id is wrapped with the image-service prefix and the news id; for
        // example, a.jpg with id 9 becomes the prefix plus url=a.jpg&news_id=9. A URL already
        // containing news_id is used unchanged.
        if (!rawUrl.contains("news_id")) {
            this.rawUrl = rawUrl;
            rawUrl = "http://image3.picserver.example/image.php?url=" + rawUrl + "&news_id=" + newsId;
        }
        this.url = rawUrl;
        smallImagePath = FileUtils.getCachedFilePath(url, 0);
        Bitmap smallBitmap = decodeFile(smallImagePath);
        if (smallBitmap != null) {
            imageView.setImageBitmap(smallBitmap);
            isSmallImageLoaded = true;
        } else {
            // The large-image key is rawUrl plus the news id, with cache kind 6.
            largeImagePath = FileUtils.getCachedFilePath(this.rawUrl + "&news_id=" + newsId, 6);
            Bitmap largeBitmap = decodeFile(largeImagePath);
            if (largeBitmap != null) {
                Logger.log("SlideViewItem", "large Image find");
                isLargeImageLoaded = true;
                imageView.setImageBitmap(largeBitmap);
            }
            // A download starts whenever no small image was cached, even when a large one is
            // showing. The placeholder and spinner appear only when neither cached image was
            // found.
            imageLoadTask = new SlideViewImageTask(this);
            if (!isLargeImageLoaded) {
                if (!HipuApplication.getInstance().nightMode) {
                    imageView.setImageDrawable(loadPlaceholder(R.drawable.placeholder_654x290));
                } else {
                    imageView.setImageDrawable(loadPlaceholder(R.drawable.placeholder_654x290_nt));
                }
                progress.setVisibility(View.VISIBLE);
            }
            // Above API 10 the task runs on the shared DownloadExecutor. If that executor rejects
            // it, the rejection is logged and the placeholder and spinner stay.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                try {
                    imageLoadTask.executeOnExecutor(DownloadExecutor.getInstance().getExecutor(), new String[]{url, smallImagePath});
                } catch (RejectedExecutionException ex) {
                    Logger.d("SlideViewItem", "** AsyncTask Reject Execution occur.");
                }
            } else {
                imageLoadTask.execute(new String[]{url, smallImagePath});
                Logger.d("***", "url = " + url);
            }
        }
    }

}
