// Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry): holds the content
// and the left (behind) and right (secondary) menus in one FrameLayout and shows one menu at a time,
// without sliding; shadow, offset, fade and touch mode are accepted and ignored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int CONTENT = 0, LEFT = 1, RIGHT = 2;

	public interface OnOpenListener { void onOpen(); }
	public interface OnOpenedListener { void onOpened(); }
	public interface OnClosedListener { void onClosed(); }

	private int mode, state = CONTENT;
	private View content, menu, secondary;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts the content view underneath the menus. */
	public void setContent(View view) {
		// An open menu stays open; the library's setContent also shows the content.
		if (content != null) removeView(content);
		content = view;
		addView(view, 0);
	}

	/** Inflates the left menu into the layout, hidden until opened. */
	public void setMenu(int layoutRes) {
		menu = replace(menu, layoutRes, LEFT);
	}

	public void setSecondaryMenu(int layoutRes) {
		secondary = replace(secondary, layoutRes, RIGHT);
	}

	private View replace(View old, int layoutRes, int side) {
		if (old != null) removeView(old);
		View v = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		v.setVisibility(state == side ? VISIBLE : GONE);
		addView(v);
		return v;
	}

	/**
	 * Any mode is kept; the library throws IllegalStateException for one other than LEFT, RIGHT or
	 * LEFT_RIGHT.
	 */
	public void setMode(int mode) { this.mode = mode; }
	public void setSecondaryShadowDrawable(int drawableRes) {}
	public void setShadowDrawable(int drawableRes) {}
	public void setShadowWidthRes(int dimenRes) {}
	public void setBehindOffsetRes(int dimenRes) {}
	public void setFadeDegree(float degree) {}
	public void setTouchModeAbove(int touchMode) {}
	public void setOnOpenListener(OnOpenListener l) { openListener = l; }
	public void setOnOpenedListener(OnOpenedListener l) { openedListener = l; }
	public void setOnClosedListener(OnClosedListener l) { closedListener = l; }

	public boolean isMenuShowing() { return state != CONTENT; }
	public boolean isSecondaryMenuShowing() { return state == RIGHT; }

	public void toggle() {
		if (state == CONTENT) {
			show(LEFT);
		} else {
			showContent();
		}
	}

	public void showSecondaryMenu(boolean animate) {
		if (mode == LEFT_RIGHT) show(RIGHT);
	}

	public void showContent() {
		if (state == CONTENT) return;
		show(CONTENT);
		if (closedListener != null) closedListener.onClosed();
	}

	private void show(int side) {
		if (state == side) return;
		if (side == LEFT && openListener != null) openListener.onOpen();
		state = side;
		if (menu != null) menu.setVisibility(side == LEFT ? VISIBLE : GONE);
		if (secondary != null) secondary.setVisibility(side == RIGHT ? VISIBLE : GONE);
		if (side != CONTENT && openedListener != null) openedListener.onOpened();
	}
}
