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
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		host.start(WelcomeActivity.class);
		String[] clicks = System.getProperty("clicks", "").trim().split("[,\\s]+");
		int next = 0;
		int shots = 0;
		Activity shown = null;
		List<String> shownTexts = null;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 4000) {
			host.run(200);
			Activity a = host.current();
			if (a == null) {
				break;
			}
			List<String> texts = AppHost.texts(a);
			if (a != shown || !texts.equals(shownTexts)) {
				shown = a;
				shownTexts = texts;
				quietSince = System.currentTimeMillis();
				File png = new File("target/screens/" + (++shots) + "-" + a.getClass().getSimpleName() + ".png");
				AppHost.snapshot(a, png);
				System.out.println("== screen " + a.getClass().getName() + " (" + png + ")");
				for (String t : texts) {
					System.out.println("   " + t);
				}
			} else if (next < clicks.length && clicks[next].length() > 0
					&& System.currentTimeMillis() - quietSince > 1000) {
				String id = clicks[next++];
				System.out.println("-> click " + id);
				host.click(a.getResources().getIdentifier(id, "id", a.getPackageName()));
				quietSince = System.currentTimeMillis();
			}
		}
	}
}
