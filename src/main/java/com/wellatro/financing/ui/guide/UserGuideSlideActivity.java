/*
 * Shows the welcome slides in a ViewPager. When the user taps start, it records that the slides
 * were shown and moves on to UserGuideActivity. onCreate also logs the welcome page and stores 6
 * under add_channel_tip.
 */
package com.wellatro.financing.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;

import java.util.UUID;

import unnamed.AppEvent;
import unnamed.GuidePageChangeListener;
import unnamed.SlidePagerAdapter;
import unnamed.Prefs;

public class UserGuideSlideActivity extends Activity {
	private static final String TAG = UserGuideSlideActivity.class.getName();
	ViewPager pager = null;
	ImageView indicator = null;
	public View[] pages = new View[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, so the order of these two
		// calls must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_slide_layout);

		pager = (ViewPager) findViewById(R.id.viewflipper);
		PagerAdapter pagerAdapter = new SlidePagerAdapter(this, null);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener(this));
		new AppEvent().logPage(this, "enter_welcome");
		Prefs.putInt("add_channel_tip", 6);
	}

	public void onStartUse(View v) {
		// The flag is saved before the next screen starts, which marks the slides as seen.
		Prefs.putBoolean("guide_slide_showed", true);
		Intent intent = new Intent(UserGuideSlideActivity.this,
				UserGuideActivity.class);
		// A fresh UUID is registered with the application and sent in the intent.
		String uuid = UUID.randomUUID().toString();
		HipuApplication.getInstance().navigateTo(uuid);
		intent.putExtra("uuid", uuid);
		startActivity(intent);
		finish();
		// Called after startActivity and finish so the slide animation applies to that switch of
		// screens.
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}

	private void selectPage(int i) {

	}

	/**
	 * Static forwarder that lets other classes call selectPage.
	 */
	public static void callSelectPage(UserGuideSlideActivity a, int i) {
		a.selectPage(i);
	}

}
