package unnamed;

/**
 * Freshness of the cached news lists and channel list, and the "cache size changed" flag the
 * settings screen uses to decide whether to measure the cache again.
 */
public class CacheUtils {
	private static final long EXPIRE_TIME = 15L * 60 * 1000;

	private static long popularNewsTime = 0;
	private static long hotNewsTime = 0;
	private static long channelsTime = 0;
	/**
	 * Starts true so the first settings visit measures the cache.
	 */
	private static boolean dirty = true;

	private static boolean isStale(long time) {
		// abs makes a stamp in the future count as stale once it is over 15 minutes away. A time
		// of 0 is always stale.
		return Math.abs(System.currentTimeMillis() - time) > EXPIRE_TIME;
	}

	/**
	 * Popular news was saved to the cache.
	 */
	public static void markPopularNewsSaved() {
		popularNewsTime = System.currentTimeMillis();
		dirty = true;
	}

	public static boolean needsPopularNewsRefresh() {
		return isStale(popularNewsTime);
	}

	public static void markHotNewsSaved() {
		hotNewsTime = System.currentTimeMillis();
		dirty = true;
	}

	public static boolean needsHotNewsRefresh() {
		return isStale(hotNewsTime);
	}

	/**
	 * True when the channel list is due for a reload; a true result counts as the reload.
	 */
	public static boolean isExpired() {
		if (isStale(channelsTime)) {
			// The check itself restamps, so only the first caller within 15 minutes gets true.
			channelsTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * After a login: the channel list belongs to the new session and is reloaded on next check.
	 */
	public static void expireChannels() {
		// 0 makes the next isExpired return true.
		channelsTime = 0;
	}

	/**
	 * New topic data was saved: the cache size changed.
	 */
	public static void markDirty() {
		dirty = true;
	}

	/**
	 * All cached news was dropped: every list counts as stale.
	 */
	public static void clearAll() {
		popularNewsTime = 0;
		hotNewsTime = 0;
		channelsTime = 0;
		dirty = true;
	}

	/**
	 * Removes old cached files after the user's channels were reloaded.
	 */
	public static void trimCache() {
		FileUtils.clearCache();
		dirty = true;
	}

	public static boolean isDirty() {
		return dirty;
	}

	public static void clearDirty() {
		dirty = false;
	}
}
