/*
 * Downloads one image over HTTP into the on-disk cache that ImageLoader checks before downloading.
 * load turns an ImageRequest into a ThumbnailRequest, and doWork fetches the URL that request
 * builds. The response body is streamed to a temporary file and renamed into place, so the cache
 * path appears only after a download completes. load must run before doWork, because doWork and
 * saveStream read the request it sets.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ImageDownloadTask extends BaseApi {
    private static final String TAG = ImageDownloadTask.class.getName();

    public ImageRequest imageRequest;

    private ApiRequest apiRequest = null;

    protected String localPath = null;

    public ImageDownloadTask(TaskListener listener) {
        this(listener, null);
    }

    public ImageDownloadTask(TaskListener listener, CompositeRequest composite) {
        super(listener, composite);
    }

    private void saveStream(InputStream stream) throws IOException {
        // The cache path comes from the same URL and type that ImageLoader passes to
        // FileUtils.getImagePath, so later display calls find the saved file.
        ThumbnailRequest req = (ThumbnailRequest) apiRequest;
        localPath = FileUtils.getImagePath(req.url, req.type);

        // Writing under a "_" suffix and renaming afterwards keeps a half-written file from being
        // taken for a cached image.
        String tempPath = localPath + "_";
        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            tempFile.createNewFile();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(tempPath);
            byte[] tmp = new byte[2048];
            int n = 0;
            // read returns -1 only at end of stream, so the loop copies the whole body in
            // 2048-byte chunks.
            while ((n = stream.read(tmp)) > -1) {
                os.write(tmp, 0, n);
            }
            os.close();
            stream.close();
            tempFile.renameTo(new File(localPath));
        } catch (IOException ex) {
            // os is still null if opening the file threw
            if (os != null) {
                os.close();
            }
            stream.close();
            throw ex;
        }
    }

    public void load(ImageRequest req) {
        this.imageRequest = req;

        // Type 5 is the only type sized by the request's width and height;
        // ThumbnailRequest.buildUrl maps every other type to a fixed form.
        if (req.type != 5) {
            apiRequest = new ThumbnailRequest(req.url, req.type);
        } else {
            apiRequest = new ThumbnailRequest(req.url, req.width, req.height);
        }
        ((ThumbnailRequest) apiRequest).setBaseUrl(null);
    }

    public void load(ImageRequest req, boolean skipBaseUrl) {
        this.imageRequest = req;

        if (req.type != 5) {
            apiRequest = new ThumbnailRequest(req.url, req.type);
        } else {
            apiRequest = new ThumbnailRequest(req.url, req.width, req.height);
        }
        // The base URL is cleared only when asked; otherwise the thumbnail service base and a type
        // parameter are put in front of the image URL.
        if (skipBaseUrl) {
            ((ThumbnailRequest) apiRequest).setBaseUrl(null);
        }
    }

    @Override
    protected void parseResponse(JSONObject result) {
        return;
    }

    @Override
    public void doWork() throws TaskFailedException {
        Logger.verbose(TAG, "image task execute");
        URL req = null;
        try {
            req = new URL(apiRequest.buildUrl());
            Logger.debug(TAG, "image url=" + req.toString());
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            throw new TaskFailedException(ErrorCodes.URL_FORMAT_ERROR);
        }
        InputStream resStream = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) req.openConnection();
            // Connect timeout is 20 s and read timeout is 40 s.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(40 * 1000);
            resStream = new BufferedInputStream(conn.getInputStream());
            int code = conn.getResponseCode();
            // A non-200 answer ends the task without saving anything and without a failure, so
            // nothing is cached for that URL.
            if (code != 200) {
                Logger.verbose(TAG, "http error code:" + code + "\n" + "error message:"
                        + conn.getResponseMessage());
                return;
            }

            // save image to disk cache
            saveStream(resStream);
        } catch (Exception ex) {
            // On any failure the partial temp file is removed and failure code 2 is raised to the
            // task framework.
            File tmp = new File(localPath + "_");
            if (tmp.exists()) {
                tmp.delete();
            }
            ex.printStackTrace();
            throw new TaskFailedException(2);
        } finally {
            conn.disconnect();
        }
    }
}
