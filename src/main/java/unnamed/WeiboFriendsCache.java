/*
 * Stores the Weibo friend list as one serialized ArrayList in a file named weibo_friends under the
 * app data directory. Loading returns null when the file is missing, cannot be read or holds no
 * object. Saving creates the file if needed and overwrites it whole. Standard Java serialization
 * is used, so every element of the list must be serializable.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class WeiboFriendsCache {

	private static final String logTag = WeiboFriendsCache.class.getName();

	public WeiboFriendsCache() {
		
	}
	
	public static ArrayList loadFriends() {
		String path = FileUtils.getDataDir() + "/weibo_friends";
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		Object serializeObj = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(
				new FileInputStream(path)
			);
			ObjectInputStream ois = new ObjectInputStream(bis);
			serializeObj = ois.readObject();
			ois.close();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.error(logTag, "read weibo friends list from cache failed!");
		}
		
		if (null != serializeObj) {
			// The cast is not checked against element types; an object in the file that is not an
			// ArrayList throws ClassCastException here, outside the try.
			return (ArrayList)serializeObj;
		}
		return null;
	}
	
	public static void saveFriends(ArrayList list) {
		String path = FileUtils.getDataDir() + "/weibo_friends";
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error(logTag, "create weibo friends cache file failed");
				return;
			}
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file)
			);
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "Save weibo friends list failed");
		}
	}
}
