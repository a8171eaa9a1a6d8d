/*
 * Forwards the app's analytics calls to Flurry and to EventTracker, each behind its own static
 * switch, so a caller makes one call and every enabled service gets the same event id and
 * parameter map. startSession sets up and opens Flurry before it starts the tracker session.
 * endSession picks which services to close from a flag.
 */
package unnamed;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

//statistic via Flurry and a second event tracker
public class Analytics {
	public static boolean enableFlurry = true;
	public static boolean enableTracker = true;
	
	/**
	 * Bit values 1 and 2; ALL_TRACKERS is their union, 3.
	 */
	public static int FLURRY_ONLY = 1 << 0;
	public static int TRACKER_ONLY = 1 << 1;
	public static int ALL_TRACKERS = FLURRY_ONLY | TRACKER_ONLY;
	
	public static void logPageView() {
		if (enableFlurry)
			FlurryAgent.onPageView();			
	}

	public static void startSession(Context context, int flag) {
		if (enableFlurry) {
			// Flurry keeps one session across a gap of up to 15 * 60 * 1000 = 900000 ms.
			FlurryAgent.setContinueSessionMillis(15 * 60 * 1000);
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.setCaptureUncaughtExceptions(true);
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		}

		if (enableTracker) {
			EventTracker.onSessionStart(context);
		}
	}
	
	public static void logEvent(Context context, String eventId) {
		if (enableFlurry) {			
			FlurryAgent.logEvent(eventId);
		}
		
		if (enableTracker) {
			EventTracker.onEvent(context, eventId);
		}
	}
	
	public static void logEventWithParam(Context context, String eventId, String name, String content) {
		// Puts the single name/value pair into a one-entry map so both services can use their map
		// overloads.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(name, content);
		
		if (enableFlurry) {
			FlurryAgent.logEvent(eventId, map);
		}
		
		if (enableTracker) {
			EventTracker.onEvent(context, eventId, map);
		}
	}
	
	public static void logEventWithMap(Context context, String eventId, HashMap<String, String> map) {
		if (enableFlurry) {
			FlurryAgent.logEvent(eventId, map);
		}
		
		if (enableTracker) {
			EventTracker.onEvent(context, eventId, map);
		}
	}

	public static void endSession(Context context, int flag) {
		if (enableFlurry) {
			// The flag is compared with ==, not tested bit by bit, so only the exact values 1, 2
			// or 3 pick a service; any other flag ends no session.
			if (flag == FLURRY_ONLY || flag == ALL_TRACKERS) {
				FlurryAgent.onEndSession(context);
			}
		}
		
		if (enableTracker) {
			if (flag == TRACKER_ONLY || flag == ALL_TRACKERS) {
				EventTracker.onSessionEnd(context);
			}
		}
	}
}
