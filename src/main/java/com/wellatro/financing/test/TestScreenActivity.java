/*
 * Reads the default display's metrics and shows them as text in a single TextView, which becomes
 * the whole content view. It lists pixel size, physical dpi on each axis, scaled density and
 * density dpi, then a name for the density bucket.
 */
package com.wellatro.financing.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Test activity
 *
 */
public class TestScreenActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int dpi = displayMetrics.densityDpi;
		int height = displayMetrics.heightPixels;
		float scaleDensity = displayMetrics.scaledDensity;
		float xdpi = displayMetrics.xdpi;
		float ydpi = displayMetrics.ydpi;

		// The second pair of entries carries xdpi and ydpi under width and height labels. Example:
		// a 720x1280 screen gives "width:720 \theight:1280 pixels" as the first line.
		StringBuilder msgBuilder = new StringBuilder()
				.append("width:" + displayMetrics.widthPixels + " ")
				.append("\theight:" + displayMetrics.heightPixels + " pixels\n")
				.append("width:" + displayMetrics.xdpi + " ")
				.append("\theight" + displayMetrics.ydpi + " pixels per inch\n")
				.append("scaled density:" + displayMetrics.scaledDensity
						+ "\n")
				.append("Density dpi:" + displayMetrics.densityDpi
						+ " dots per inch\n");
		String density = null;
		// Only the listed densities get a name. Any other dpi leaves density null, so it prints
		// "density: null". DENSITY_XHIGH is labelled extra high.
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_TV:
			density = "tv";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = "high";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = "middle";
			break;
		case DisplayMetrics.DENSITY_LOW:
			density = "low";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = "extra high";
			break;
		}
		// For example, densityDpi 240 (DENSITY_HIGH) appends "density: high".
		msgBuilder.append("density: " + density + "\n");

		TextView textView = new TextView(this);
		textView.setText(msgBuilder.toString());
		this.setContentView(textView);
	}
}
