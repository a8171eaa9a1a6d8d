/*
 * Adds two 320x180 placeholder image views to the screen, runs the image loader's clearImage on
 * only the first, and leaves the second with its image as set.
 */
package com.wellatro.financing.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.financing.R;

import unnamed.ImageLoader;

public class TestBitmapRecycle extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView view1 = new ImageView(this);
		// The sizes are raw pixels, not density-scaled, and the same params object is reused for
		// both views.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(320, 180);
		view1.setLayoutParams(param);
		view1.setImageResource(R.drawable.placeholder_320x180);
		this.addContentView(view1, param);
		ImageLoader.getInstance().clearImage(view1);

		ImageView view2 = new ImageView(this);
		view2.setImageResource(R.drawable.placeholder_320x180);
		this.addContentView(view2, param);
	}
}
