/*
 * Downloads a URL to a local file on an AsyncTask background thread, taking the URL and then the
 * target path as its two parameters. download opens a GET connection, copies 4096-byte chunks to
 * the file and publishes the integer percentage each time it changes. The connection and input
 * stream are kept in fields so that cancelDownload, or a DownloadTimeoutTask fired by the timer,
 * can close them from another thread and end a blocked read.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public class FileDownloadTask extends AsyncTask {

	private static final String logTag = FileDownloadTask.class.getName();
	protected boolean cancelled = false;

	HttpURLConnection connection = null;
	DownloadTimeoutTask timeoutTask = null;
	InputStream inputStream = null;
	int lastProgress = 0;
	Timer timer = null;

	protected String download(String... params) {
		final String localFilePath = params[1];
		try {
			final URL url = new URL(params[0]);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(40 * 1000);
			connection.setDoInput(true);

			connection.connect();
			final int total = connection.getContentLength();

			inputStream = new BufferedInputStream(connection.getInputStream());
			OutputStream outputStream = new FileOutputStream(localFilePath);

			byte data[] = new byte[4096];

			int readBytes;
			long sum = 0;
			timer = new Timer();
			timeoutTask = new DownloadTimeoutTask(this);
			// After 3 minutes, the timer disconnects the connection, which ends a stalled read.
			timer.schedule(timeoutTask, 3 * 60 * 1000);
			try {
				do {
					readBytes = inputStream.read(data);
					if (readBytes == -1) {
						break;
					}
					if (cancelled) {
						break;
					}

					sum += readBytes;

					// For example, 2048 of 8192 bytes gives 25; sum is a long, so the product by
					// 100 cannot overflow an int on files over about 21 MB.
					int currentProgress = (int) (sum * 100 / total);
					if (currentProgress != lastProgress) {
						lastProgress = currentProgress;
						publishProgress(new String[]{"" + currentProgress});
					}

					if (readBytes > 0) {
						outputStream.write(data, 0, readBytes);
					}
					// Stops at the reported length without waiting for end of stream; when the
					// length is not positive, only end of stream, cancel or an exception ends the
					// loop.
					if (total > 0 && sum >= total) {
						break;
					}
				} while (true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (cancelled) {
				Logger.verbose("**", "mbCancelled detected");

			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (FileNotFoundException e1) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (timer != null) {
			timer.cancel();
		}
		// Only a FileNotFoundException, such as an output file that can't be created or an HTTP
		// 404 from getInputStream, yields null; other failures still return the path.
		return localFilePath;
	}

	public void cancelDownload() {
		cancelled = true;
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return download((String[]) params);
	}

}
