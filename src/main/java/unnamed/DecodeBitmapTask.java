/*
 * Decodes a cached image file off the UI thread and hands the bitmap to its view through
 * BitmapDisplayRunnable. The background step takes the file path and the target view as its two
 * parameters and keeps the view in a field for onPostExecute. onPostExecute posts the display only
 * when decoding produced a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;

class DecodeBitmapTask extends AsyncTask {
    final ImageLoader loader;

    View view = null;

    DecodeBitmapTask(ImageLoader loader) {
        this.loader = loader;
    }

    protected Bitmap decodeInBackground(Object... params) {
        String imagePath = (String) params[0];
        view = (View) params[1];
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeFile(imagePath);
            // A file that exists but cannot be decoded is deleted, so the next display call finds
            // no cache and downloads it again.
            if (b == null) {
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        } catch (OutOfMemoryError ex) {
            Logger.info(ImageLoader.TAG, "Out of memory catched.");
            System.gc();
        }
        return b;
    }

    protected void onBitmapLoaded(Bitmap b) {

        if (b != null) {
            view.post(new BitmapDisplayRunnable(loader, view, b));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onBitmapLoaded((Bitmap) result);
    }
}
