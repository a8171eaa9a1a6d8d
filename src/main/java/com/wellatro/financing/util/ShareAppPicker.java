/*
 * An activity that shows a grid of share targets and returns the chosen one to its caller. The
 * grid's adapter is built from an ACTION_SEND intent of the requested content type. A tap sends
 * back the target's activity and package name as extras with RESULT_OK, then closes the activity.
 */
package com.wellatro.financing.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import unnamed.ShareAppAdapter;

public class ShareAppPicker extends HipuBaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = ShareAppPicker.class.getName();

	GridView gridView = null;

	/**
	 * Read from the application when the activity object is created; it decides whether the last
	 * grid entry counts as the report entry.
	 */
	public boolean showReport = HipuApplication.getInstance()
			.isInternalReport();
	boolean favorited = false;
	BaseAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean nightMode = HipuApplication.getInstance().nightMode;
		if (nightMode) {
			setContentView(R.layout.share_app_picker_layout_night);
		} else {
			setContentView(R.layout.share_app_picker_layout);
		}

		gridView = (GridView) findViewById(R.id.gridView1);

		String requestedType = getIntent().getStringExtra("content_type");
		String contentType = "text/plain";
		// A missing or empty content_type extra falls back to text/plain.
		if (!TextUtils.isEmpty(requestedType)) {
			contentType = requestedType;
		}

		favorited = getIntent().getBooleanExtra("favoritedDoc", false);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(contentType);
		adapter = new ShareAppAdapter(this, this, intent);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ResolveInfo info = (ResolveInfo) view.getTag();
		Intent i = new Intent();

		// Entries whose view has no ResolveInfo tag belong to this app: the last position is the
		// report entry when showReport is set, and any other is the favorite entry.
		if (info == null) {
			if (showReport && position == adapter.getCount() - 1) {
				i.putExtra("activity", "hipu_report");
				i.putExtra("package", "com.wellatro.financing");
			} else {
				i.putExtra("activity", "hipu_favorite");
				i.putExtra("package", "com.wellatro.financing");
			}
		} else {
			i.putExtra("activity", info.activityInfo.name);
			i.putExtra("package", info.activityInfo.packageName);
		}

		this.setResult(RESULT_OK, i);
		finish();
	}
}
