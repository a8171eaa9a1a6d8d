package com.wellatro.financing;

import android.app.Activity;

import com.wellatro.financing.ui.guide.WelcomeActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher under Robolectric against the stand-in server,
 * printing each screen it reaches (activity and visible texts) and saving a PNG of it under target/screens.
 * The system property "clicks" names view ids to tap in order, one per screen reached, as a user would.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Runs the test class outside a build tool and prints failure traces. The exit status is 0
	 * only on success.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private int shots;
	private Activity shown;
	private List<String> shownTexts;
	private long quietSince;

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		// Screens opened by a launch are recorded too, even between polls.
		host.onLaunch = this::show;
		host.start(WelcomeActivity.class);
		// An unset property splits to one empty string, which the length check below skips.
		String[] clicks = System.getProperty("clicks", "").trim().split("[,\\s]+");
		int next = 0;
		quietSince = System.currentTimeMillis();
		// Stops once 4 s pass with no new screen and no click, or when no activity is left.
		while (System.currentTimeMillis() - quietSince < 4000) {
			host.run(200);
			Activity a = host.current();
			if (a == null) {
				break;
			}
			if (a != shown || !AppHost.texts(a).equals(shownTexts)) {
				show(a);
			} else if (next < clicks.length && clicks[next].length() > 0
					&& System.currentTimeMillis() - quietSince > 1000) {
				String id = clicks[next++];
				System.out.println("-> click " + id);
				// Resolves the id name in the app's package; an unknown name resolves to 0.
				host.click(a.getResources().getIdentifier(id, "id", a.getPackageName()));
				quietSince = System.currentTimeMillis();
			}
		}
	}

	private void show(Activity a) {
		shown = a;
		shownTexts = AppHost.texts(a);
		quietSince = System.currentTimeMillis();
		// The numbered prefix keeps the files in the order the screens were reached.
		File png = new File("target/screens/" + (++shots) + "-" + a.getClass().getSimpleName() + ".png");
		try {
			AppHost.snapshot(a, png);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("== screen " + a.getClass().getName() + " (" + png + ")");
		for (String t : shownTexts) {
			System.out.println("   " + t);
		}
	}
}
