/*
 * An activity that offers four dislike choices and returns the picked one to its caller as the
 * integer extra "option" with RESULT_OK, then closes.
 */
package com.wellatro.financing.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

public class DislikeOptionDialog extends HipuBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dislike_doc_option_layout);
		findViewById(R.id.dislike_option_1).setOnClickListener(this);
		findViewById(R.id.dislike_option_2).setOnClickListener(this);
		findViewById(R.id.dislike_option_3).setOnClickListener(this);
		findViewById(R.id.dislike_option_4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The first three options map to 2, 3 and 4; the fourth view, or any other, keeps the
		// default 1.
		int option = 1;
		int id = v.getId();
		if (id == R.id.dislike_option_1) {
			option = 2;
		} else if (id == R.id.dislike_option_2) {
			option = 3;
		} else if (id == R.id.dislike_option_3) {
			option = 4;
		}
		Intent i = new Intent();
		i.putExtra("option", option);
		this.setResult(RESULT_OK, i);
		finish();
	}
}
