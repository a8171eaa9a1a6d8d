package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellatro.financing.HipuApplication;

/**
 * Feeds HipuApplication's usage timers: the time between resume and pause adds to the elapsed
 * time that takeElapsedTime reports, and pendingCount counts the started activities. Coming back
 * from the background after more than 20 minutes logs a new session.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	private static final long SESSION_TIMEOUT = 20 * 60 * 1000;

	final HipuApplication app;
	private long backgroundSince = 0;

	public ActivityLifecycleListener(HipuApplication app) {
		this.app = app;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The post-increment tests the old count, so only a start from the background checks the
		// timeout.
		if (app.pendingCount++ == 0) {
			// backgroundSince stays 0 until the first trip to the background, so the first launch
			// logs no new session.
			if (backgroundSince > 0 && System.currentTimeMillis() - backgroundSince > SESSION_TIMEOUT) {
				new UserActionEvent().newSession();
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		HipuApplication.setForegroundTime(app, System.currentTimeMillis());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		HipuApplication.addElapsedTime(app, System.currentTimeMillis() - HipuApplication.getForegroundTime(app));
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The guard keeps the count from going below zero on an unmatched stop.
		if (app.pendingCount > 0 && --app.pendingCount == 0) {
			backgroundSince = System.currentTimeMillis();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
