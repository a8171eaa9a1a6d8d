// Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry): a
// support-v4 FragmentActivity whose content view sits in a SlidingMenu next to the two menus, so
// fragments can be committed into views of either menu; BACK with a menu open shows the content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * Optional here; the library's onPostCreate throws IllegalStateException when no behind view
	 * was set.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	/** No action bar is kept by this stand-in. */
	public ActionBar getSupportActionBar() {
		return null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
