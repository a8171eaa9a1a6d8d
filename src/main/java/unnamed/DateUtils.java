package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

/**
 * Dates for log events and list times. List times are shown relative to the server's clock:
 * serverTimeToLocal gives the server's offset from the local clock, which formatTime adds back.
 */
public class DateUtils {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String WEIBO_DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	/**
	 * The current local time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String currentDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	public static String getDate() {
		return currentDate();
	}

	/**
	 * The server clock minus the local clock in milliseconds; systime may be in seconds or
	 * milliseconds since the epoch.
	 */
	public static long serverTimeToLocal(long systime) {
		// Values below 1e11 are taken as seconds, since 1e11 ms is still 1973. For example,
		// 1400000000 becomes 1400000000000.
		long serverMillis = systime < 100000000000L ? systime * 1000 : systime;
		return serverMillis - System.currentTimeMillis();
	}

	/**
	 * A date from the server ("yyyy-MM-dd HH:mm:ss", or Weibo's format) relative to the server's
	 * now, e.g. "5 minutes ago"; text that doesn't parse is shown as it is.
	 */
	public static CharSequence formatTime(String date, Context context, long offset) {
		if (date == null) {
			return "";
		}
		Date parsed = null;
		try {
			parsed = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			try {
				parsed = new SimpleDateFormat(WEIBO_DATE_FORMAT, Locale.US).parse(date);
			} catch (ParseException e2) {
				return date;
			}
		}
		// now is expressed on the server's clock.
		long now = System.currentTimeMillis() + offset;
		// Dates later than the server's now are clamped, so they read as just now and not as a
		// future time.
		return android.text.format.DateUtils.getRelativeTimeSpanString(Math.min(parsed.getTime(), now), now,
				android.text.format.DateUtils.MINUTE_IN_MILLIS);
	}
}
