package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class FileDownloadRequest extends BaseApiRequest {
    String downloadUrl = null;
    String filePath = null;

    /**
     * binaryMode makes the base class pass the body to writeBinary instead of parsing JSON, so
     * onResponse is never used.
     */
    public FileDownloadRequest() {
        binaryMode = true;
    }

    /**
     * Put the custom processing code here. The input parameter is the JSON
     * response for any API call
     */
    @Override
    protected void onResponse(JSONObject json) {

    }

    /***
     * Downloads a file from the URL, and writes the content to the filePath.
     *
     * @param url
     *            the URL to download
     * @param filePath
     *            the target file path
     */
    public boolean download(String url, String filePath) {
        this.downloadUrl = url;
        this.filePath = filePath;

        /* make the connection */
        return fetch(url);
    }

    /**
     * this function writes the input stream to the file
     */
    @Override
    protected boolean writeBinary(InputStream is) {
        try {
            final File targetFile = new File(filePath);
            // An existing file is overwritten from the start, not appended to.
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[4096];
            int count = 0;

            do {
                count = is.read(buffer);
                if (count > 0) {
                    fos.write(buffer, 0, count);
                }
            } while (count > -1);
            is.close();
            fos.flush();
            fos.close();
            // true is returned only after the whole stream has been copied. Any exception returns
            // false.
            return true;
        } catch (Throwable tx) {
            tx.printStackTrace();
            return false;
        }
    }
}
