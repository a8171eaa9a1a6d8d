/*
 * Sends each session start, session end and event to Logger.debug under one tag. Sessions are
 * named by the context's simple class name; events log only their id.
 */
package unnamed;

import java.util.HashMap;

import android.content.Context;

/**
 * The second analytics tracker behind Analytics; sessions and events go to the log.
 */
public class EventTracker {
	private static final String TAG = "EventTracker";

	public static void onSessionStart(Context context) {
		Logger.debug(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onSessionEnd(Context context) {
		Logger.debug(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Logger.debug(TAG, "event " + eventId);
	}

	/**
	 * The map is appended through its toString, e.g. "event share {from=list}".
	 */
	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
		Logger.debug(TAG, "event " + eventId + " " + params);
	}
}
