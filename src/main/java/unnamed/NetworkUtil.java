package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellatro.financing.HipuApplication;

/**
 * Connectivity queries on the active network.
 */
public class NetworkUtil {
	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) HipuApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, and that case is treated as no network.
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = getActiveNetwork();
		// An active network that is still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * -1 when there is no connected network, else the ConnectivityManager type (0 mobile, 1 wifi).
	 */
	public static int getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * The active network's type name, or null when none is connected.
	 */
	public static String getNetworkName() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info.getTypeName();
	}

	/**
	 * The mobile subtype name (e.g. "LTE"), or "" when unknown.
	 */
	public static String getSubType() {
		NetworkInfo info = getActiveNetwork();
		// Reads the active network even when it is not connected, unlike the other queries.
		if (info == null || info.getSubtypeName() == null) {
			return "";
		}
		return info.getSubtypeName();
	}

	/**
	 * Follows the image-load setting: 0 never, 2 only on Wi-Fi, anything else always.
	 */
	public static boolean canLoadResources() {
		int mode = AppState.getInstance().loadingImageMode;
		if (mode == 0) {
			return false;
		}
		if (mode == 2) {
			// Mode 2 without a connection gets -1 here, so nothing is loaded.
			return getNetworkType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}
}
