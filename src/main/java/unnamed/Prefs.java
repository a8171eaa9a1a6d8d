/*
 * Every call looks up the private file through the application singleton, so HipuApplication must
 * exist before any call. Reads fall back to false, 0, 0L or null; writes commit synchronously, one
 * key per commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellatro.financing.HipuApplication;

/**
 * Static access to the app's "hipu" preferences file.
 */
public class Prefs {
	/**
	 * Not cached here, because the platform returns the same SharedPreferences object for the same
	 * name within a process.
	 */
	private static SharedPreferences prefs() {
		return HipuApplication.getInstance().getSharedPreferences("hipu", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public static int getInt(String key) {
		return prefs().getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static long getLong(String key) {
		return prefs().getLong(key, 0L);
	}

	/**
	 * Returns null when the key was never written.
	 */
	public static String getString(String key) {
		return prefs().getString(key, null);
	}

	public static void putBoolean(String key, boolean value) {
		// commit writes to disk on the calling thread and returns whether it succeeded; that
		// result is ignored by each put method here.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * Alias of putString.
	 */
	public static void put(String key, String value) {
		putString(key, value);
	}
}
