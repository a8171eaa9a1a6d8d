package unnamed;

import java.util.UUID;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.wellatro.financing.HipuApplication;

/**
 * Device identity: the guest ("HG_") account id, IMEI and a persisted install UUID.
 */
public class DeviceInfo {
	private static String deviceId = null;

	/**
	 * The guest account id of this device: "HG_" plus ANDROID_ID, or the install UUID when the
	 * system gives none.
	 */
	public static String getDeviceId() {
		// The id is computed once and cached until resetState.
		if (deviceId == null) {
			String id = null;
			try {
				id = Settings.Secure.getString(HipuApplication.getInstance().getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
			if (id == null || id.length() == 0) {
				// Hyphens are stripped so the fallback has the same form as generateId.
				id = getUuid().replace("-", "");
			}
			deviceId = "HG_" + id;
		}
		return deviceId;
	}

	/**
	 * A new guest id, used as both user name and password.
	 */
	public static String generateId() {
		return "HG_" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Push requests identify the device by its id.
	 */
	public static String getPushToken() {
		return HipuApplication.getInstance().getAppDeviceId();
	}

	/**
	 * The telephony device id, or "" when it can't be read.
	 */
	public static String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) HipuApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null id is turned into "" like a failed read.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A random UUID made on first use and kept in Prefs.
	 */
	public static String getUuid() {
		String uuid = Prefs.getString("uuid");
		// The UUID is stored on first use, so the fallback id stays the same across restarts.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			Prefs.putString("uuid", uuid);
		}
		return uuid;
	}

	/**
	 * Drops the cached id after the account changes; it is read again on next use.
	 */
	public static void resetState() {
		deviceId = null;
	}
}
