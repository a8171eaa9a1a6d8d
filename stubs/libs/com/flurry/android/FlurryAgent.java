// Stand-in for Flurry analytics' FlurryAgent (not served by any registry): every call is a no-op,
// nothing is collected or sent and no exception handler is installed.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	public static void onPageView() {}
	public static void setContinueSessionMillis(long millis) {}
	public static void setLogEnabled(boolean enabled) {}
	public static void setCaptureUncaughtExceptions(boolean capture) {}
	public static void onStartSession(Context context, String apiKey) {}
	public static void logEvent(String eventId) {}
	public static void logEvent(String eventId, Map<String, String> params) {}
	public static void onEndSession(Context context) {}
}
