package com.wellatro.financing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part for the app under Robolectric, as Android would: runs the main looper (moving the
 * clock on so that delayed posts run), launches each activity the app starts, passes results back to the
 * activity that asked for them, and finishes the ones that finish. Used by the tests and the start command.
 */
public class AppHost {
	/**
	 * A launched activity and the request code it was started with; -1 when no result is wanted.
	 */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/**
	 * The back stack, front activity last.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/** Told of each activity the host launches, once it is set up. */
	public java.util.function.Consumer<Activity> onLaunch;

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		launch(c, -1);
		return c.get();
	}

	private void launch(ActivityController<? extends Activity> c, int requestCode) {
		Activity top = current();
		// As on a device, the old front pauses before the new one is created and stops only after
		// it is set up. A finishing front is left for follow() to close.
		if (top != null && !top.isFinishing()) {
			top().controller.pause();
		}
		stack.add(new Entry(c, requestCode));
		c.setup();
		if (onLaunch != null) {
			onLaunch.accept(c.get());
		}
		if (top != null && !top.isFinishing()) {
			// size - 2 is the previous front, since the new entry is now last.
			stack.get(stack.size() - 2).controller.stop();
		}
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The activity in front, or null. */
	public Activity current() {
		Entry e = top();
		return e == null ? null : e.controller.get();
	}

	/** Launches started activities and closes finished ones; true when something changed. */
	@SuppressWarnings("unchecked")
	public boolean follow() {
		boolean changed = false;
		ShadowActivity gone = null;
		// Walks from the front, so removal never shifts entries not yet visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				continue;
			}
			stack.remove(i);
			changed = true;
			ShadowActivity sa = gone = shadowOf(a);
			// After removal, i == size means this was the front, the only resumed entry.
			if (i == stack.size()) {
				e.controller.pause();
			}
			e.controller.stop().destroy();
			// The result goes to the activity just below. A requestCode of -1 sends none.
			if (i > 0 && e.requestCode >= 0) {
				shadowOf(stack.get(i - 1).controller.get()).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
			}
			// The one below returns to the front only when the front itself closed.
			if (i == stack.size() && i > 0) {
				stack.get(i - 1).controller.restart().resume();
			}
		}
		Activity top = current();
		// Starts for a result are taken from the front activity's log; plain starts come from the
		// application's log.
		ShadowActivity.IntentForResult next = top != null ? shadowOf(top).getNextStartedActivityForResult()
				: null;
		if (next == null) {
			Intent plain = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (plain != null) {
				next = new ShadowActivity.IntentForResult(plain, -1, null);
				if (gone != null) {
					// the for-result log is shared: drop the entry of the activity that started this and finished
					gone.getNextStartedActivityForResult();
				}
			}
		} else {
			// One entry is drained from the application's log too, so the same start is not taken
			// again as a plain start.
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// Intents without a component, such as ACTION_VIEW, are consumed without a launch.
		if (next != null && next.intent.getComponent() != null) {
			changed = true;
			Intent intent = next.intent;
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// CLEAR_TOP or SINGLE_TOP brings an existing instance forward through onNewIntent
				// instead of creating a new one.
				if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0
						&& reuse(cls, intent)) {
					return true;
				}
				launch(Robolectric.buildActivity(cls, intent), next.requestCode);
			} catch (ClassNotFoundException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return changed;
	}

	private boolean reuse(Class<? extends Activity> cls, Intent intent) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get().getClass() != cls) {
				continue;
			}
			// Without CLEAR_TOP, only an instance already in front can be reused.
			if (i != stack.size() - 1 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
				return false;
			}
			for (int j = stack.size() - 1; j > i; j--) {
				stack.get(j).controller.get().finish();
			}
			// Closes the finished activities above before the reused one resumes.
			follow();
			ActivityController<? extends Activity> c = stack.get(i).controller;
			// onNewIntent arrives between pause and resume, as on a device.
			c.pause();
			c.newIntent(intent);
			c.resume();
			return true;
		}
		return false;
	}

	/** Runs the app for about ms of its time, launching and closing activities as it asks. */
	public void run(long ms) {
		// Bounded by wall-clock time, but each step also moves the looper clock 50 ms. At least
		// one step runs, even for 0 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds; false when it does not within ms. */
	public boolean runUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each step, so one that already holds costs no step.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	private void step() {
		// Moving the clock lets delayed posts run. follow() repeats while activities change,
		// idling after each launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		while (follow()) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		try {
			// The sleep gives worker threads and the stub server time to answer.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Goes from the launcher through guest registration and the channel guide's Done to the home screen. */
	public Activity toHome() {
		start(com.wellatro.financing.ui.guide.WelcomeActivity.class);
		// 30 s allows for guest registration on first launch.
		if (!runUntil(() -> current() instanceof com.wellatro.financing.ui.guide.UserGuideAddChannelActivity, 30000)) {
			throw new AssertionError("no channel guide, at " + current());
		}
		run(300);
		click(R.id.btnNext);
		if (!runUntil(() -> find(com.wellatro.financing.ui.sidebar.SidebarHomeActivity.class) != null, 30000)) {
			throw new AssertionError("no home screen, at " + current());
		}
		run(1500);
		// A notice screen may open over home; closing it lets callers start at home.
		if (current() instanceof com.wellatro.financing.ui.sidebar.NoticeActivity) {
			current().finish();
			run(300);
		}
		return current();
	}

	/** The newest running activity of this class, or null. */
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).controller.get();
			// Finishing activities are skipped, so a closing screen is never returned.
			if (cls.isInstance(a) && !a.isFinishing()) {
				return cls.cast(a);
			}
		}
		return null;
	}

	/** Clicks the view with this id in the front activity. */
	public void click(int id) {
		View v = current().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " in " + current());
		}
		v.performClick();
		// Runs posted work but launches nothing; run() or follow() does that.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views on the front activity's screen. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void snapshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The window must already be laid out; a zero size makes createBitmap throw.
		int w = decor.getWidth();
		int h = decor.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
