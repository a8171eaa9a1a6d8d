package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON helpers: reads fall back to a default, writes swallow JSONException.
 */
public class JsonUtils {
	/**
	 * Returns null when the object is null or the key is missing.
	 */
	public static String getString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		// After the isNull check, optString returns the value as text, so numbers come back as
		// strings.
		return json.optString(key);
	}

	/**
	 * Returns "" when the object is null or the key is missing.
	 */
	public static String optString(JSONObject json, String key) {
		if (json == null) {
			return "";
		}
		// Unlike getString, a missing key gives "" here, not null.
		return json.optString(key);
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		// The opt methods also return the default when the value can't be converted to the asked
		// type.
		return json.optInt(key, defaultValue);
	}

	public static int optInt(JSONObject json, String key, int defaultValue) {
		return getInt(json, key, defaultValue);
	}

	public static long getLong(JSONObject json, String key, long defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		return json.optLong(key, defaultValue);
	}

	public static float getFloat(JSONObject json, String key, float defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		// The value is read as a double and then narrowed, so precision beyond float is lost.
		return (float) json.optDouble(key, defaultValue);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		return json.optBoolean(key, defaultValue);
	}

	/**
	 * A String[] value is written as a JSONArray.
	 */
	public static void put(JSONObject json, String key, Object value) {
		if (json == null) {
			return;
		}
		// A value JSONObject rejects, such as a NaN double, is dropped without notice.
		try {
			if (value instanceof String[]) {
				JSONArray array = new JSONArray();
				for (String s : (String[]) value) {
					array.put(s);
				}
				value = array;
			}
			// A null value removes the key instead of storing it.
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	public static void putString(JSONObject json, String key, String value) {
		put(json, key, value);
	}

	public static void putInt(JSONObject json, String key, int value) {
		put(json, key, value);
	}

	public static void putPrimitive(JSONObject json, String key, boolean value) {
		put(json, key, value);
	}

	public static void putPrimitive(JSONObject json, String key, long value) {
		put(json, key, value);
	}
}
