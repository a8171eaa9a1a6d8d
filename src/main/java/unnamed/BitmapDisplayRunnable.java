/*
 * Puts a decoded bitmap on a view; DecodeBitmapTask posts it with View.post, so run executes on
 * the view's UI thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.financing.ui.widgets.WeiboTextView;

class BitmapDisplayRunnable implements Runnable {
    final ImageLoader loader;

    View view = null;

    Bitmap bitmap = null;

    public BitmapDisplayRunnable(ImageLoader loader, View v, Bitmap bmp) {
        this.loader = loader;
        view = v;
        bitmap = bmp;
    }

    @Override
    public void run() {
        // An ImageView first has its old drawable detached through the loader; any other view is
        // cast to the custom text view, so only these two kinds may be passed in.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            loader.clearImage(imageView);

            // update ui
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(bitmap);
        } else {
            ((WeiboTextView) view).setImage(bitmap);
        }
    }
}
