package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves and loads one serialized object per file.
 */
public class ObjectStore {
	private static final String TAG = ObjectStore.class.getName();

	public static void save(Object obj, String path) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
			oos.writeObject(obj);
			oos.close();
		} catch (Exception e) {
			// Failures are only logged. Callers get no signal that the save did not happen.
			Logger.error(TAG, "save " + path + " failed: " + e);
		}
	}

	/**
	 * Returns null when the file is missing or can't be read.
	 */
	public static Object load(String path) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			// Any failure, including a class that no longer deserializes, gives null, so callers
			// must handle null.
			return null;
		}
	}
}
