package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;

import com.wellatro.financing.HipuApplication;

/**
 * Storage layout and file helpers. The data directory (also the root) holds users/, log/ and the
 * saved topic JSON; the rss directory holds the image cache and is cleared with users/ from the
 * settings screen. Both live on external storage when it is mounted, else in internal storage.
 */
public class FileUtils {
	private static final long CACHE_MAX_AGE = 7L * 24 * 60 * 60 * 1000;

	private static String dataDir;
	private static String rssDir;

	/**
	 * Creates the directories; called from HipuApplication.onCreate.
	 */
	public static void init() {
		Context context = HipuApplication.getInstance();
		File data = null;
		File cache = null;
		// External directories are used only when mounted. getExternalFilesDir may still return
		// null, which falls back to internal storage.
		if (isSdCardReady()) {
			data = context.getExternalFilesDir(null);
			cache = context.getExternalCacheDir();
		}
		if (data == null) {
			data = context.getFilesDir();
		}
		if (cache == null) {
			cache = context.getCacheDir();
		}
		dataDir = data.getAbsolutePath();
		// rss sits under the cache directory, so the system may clear it when storage runs low.
		rssDir = cache.getAbsolutePath() + "/rss";
		// mkdirs on an existing directory does nothing, so init can run again.
		new File(dataDir + "/users").mkdirs();
		new File(getLogDir()).mkdirs();
		new File(getImageDir()).mkdirs();
	}

	public static String getRootDir() {
		return getDataDir();
	}

	public static String getDataDir() {
		// If this is used before init ran, it initialises on the spot.
		if (dataDir == null) {
			init();
		}
		return dataDir;
	}

	public static String getRssDir() {
		if (rssDir == null) {
			init();
		}
		return rssDir;
	}

	public static String getLogDir() {
		return getDataDir() + "/log";
	}

	/**
	 * The current account's directory, created on demand.
	 */
	public static String getUserDir() {
		// The directory follows the current account and is created on every call.
		String path = getDataDir() + "/users/" + AppState.getInstance().getAccount().userId;
		new File(path).mkdirs();
		return path;
	}

	public static void clearUserDir(String userId) {
		// A missing directory is skipped, since delete returns false.
		delete(new File(getDataDir() + "/users/" + userId));
	}

	private static String getImageDir() {
		return getRssDir() + "/images";
	}

	/**
	 * The cache file for an image URL at the given size type; the directory exists afterwards.
	 */
	public static String getImagePath(String url, int type) {
		File dir = new File(getImageDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is the MD5 hex of the URL plus "_" and the type, so each size of one URL is a
		// separate file. A null url hashes as "null".
		return dir.getAbsolutePath() + "/" + Md5Util.toMd5Hex(String.valueOf(url).getBytes()) + "_" + type;
	}

	public static String getCachePath(String url, int type) {
		return getImagePath(url, type);
	}

	public static String getCachedFilePath(String url, int type) {
		return getImagePath(url, type);
	}

	public static String getLocalPath(String url, int type) {
		return getImagePath(url, type);
	}

	public static String getAvatarPath(String url, int type) {
		return getImagePath(url, type);
	}

	public static String pathFor(String url, int type) {
		return getImagePath(url, type);
	}

	/**
	 * Removes cached images not written for a week.
	 */
	public static void clearCache() {
		File[] files = new File(getImageDir()).listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			// Age is measured from the last write, and only direct entries of images/ are checked.
			if (now - file.lastModified() > CACHE_MAX_AGE) {
				file.delete();
			}
		}
	}

	/**
	 * Deletes a file or a directory with everything in it.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles is null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// A directory is removed only after its contents. The result is false if it could not be
		// deleted.
		return file.delete();
	}

	/**
	 * Total bytes of a file or of everything under a directory.
	 */
	public static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		if (children == null) {
			// A plain file counts by its own length.
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}

	public static boolean isSdCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static String getChannelJsonPath() {
		return getDataDir() + "/more_topics";
	}

	/**
	 * Saves the topic channel JSON that readChannelJson returns.
	 */
	public static void save(String json) {
		if (json == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// The previous JSON is overwritten.
			out = new FileOutputStream(getChannelJsonPath());
			out.write(json.getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.error("FileUtils", "save failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void saveChannelJson(String json) {
		save(json);
	}

	/**
	 * Returns null when nothing was saved.
	 */
	public static String readChannelJson() {
		File file = new File(getChannelJsonPath());
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// read may return fewer bytes than asked, so the loop goes on until the buffer is full
			// or the stream ends. If the file shrank, only the bytes read are returned.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			// A read failure returns null, the same as no saved file.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
