/*
 * Shows a grid from the duplicate-download test layout, backed by an adapter built with this
 * activity, on top of the base activity's lifecycle handling.
 */
package com.wellatro.financing.test;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import unnamed.TestImageAdapter;

public class TestDuplicateBitmapLoading extends HipuBaseActivity {

	/**
	 * The adapter is created during field initialisation, before onCreate runs.
	 */
	BaseAdapter gridAdapter = new TestImageAdapter(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.test_duplicate_download_layout);

		GridView gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView1.setAdapter(gridAdapter);
	}

}
