package unnamed;

/**
 * Decides when the update check, the session re-login and the topic tag refresh are due. The
 * times of the last runs are kept in Prefs.
 */
public class AutoFetchManager {
	private static final long UPDATE_INTERVAL = 24L * 60 * 60 * 1000;
	private static final long LOGIN_INTERVAL = 60L * 60 * 1000;
	private static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

	private static boolean isDue(String key, long interval) {
		long last = Prefs.getLong(key);
		long now = System.currentTimeMillis();
		// A stored time later than now, e.g. after the clock moved back, counts as due rather than
		// waiting out the interval.
		return now < last || now - last >= interval;
	}

	public static boolean shouldCheckUpdate() {
		return isDue("last_update_check", UPDATE_INTERVAL);
	}

	public static void markUpdateChecked() {
		Prefs.putLong("last_update_check", System.currentTimeMillis());
	}

	/**
	 * True when the last login is older than the session interval.
	 */
	public static boolean needsLogin() {
		return isDue("last_login_time", LOGIN_INTERVAL);
	}

	/**
	 * Stamps a successful login as the start of a fresh session.
	 */
	public static void reset() {
		Prefs.putLong("last_login_time", System.currentTimeMillis());
	}

	/**
	 * True once a day; each true result counts as the refresh.
	 */
	public static boolean shouldRefresh() {
		// The stamp is written before the refresh runs, so a failed refresh still waits a day.
		if (isDue("last_topics_refresh", REFRESH_INTERVAL)) {
			Prefs.putLong("last_topics_refresh", System.currentTimeMillis());
			return true;
		}
		return false;
	}
}
