/*
 * Shows the about screen in the day or night layout and fills the version text from the installed
 * package's versionName.
 */
package com.wellatro.financing.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

/**
 * The about screen opened from Settings: the app's name and its version from the package.
 */
public class AboutActivity extends HipuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		if (nightMode) {
			setContentView(R.layout.about_layout_night);
		} else {
			setContentView(R.layout.about_layout);
		}
		// If the package lookup fails, the stack trace is printed and the version field keeps its
		// layout text.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.txtVersion)).setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onBack(View v) {
		finish();
	}
}
