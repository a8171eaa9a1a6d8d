/*
 * Offers two methods that take a View and work with a scrollable result view: one writes the
 * connection state and network type into it, and the other starts a user info request built with a
 * null argument.
 */
package com.wellatro.financing.test;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import unnamed.NetworkUtil;
import unnamed.UserInfoApi;

public class TestNetworkActivity extends HipuBaseActivity {
	TextView resultView;
	String resultText = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.test_network_layout);

		resultView = (TextView) this.findViewById(R.id.test_task_result);
		// Lets the result text scroll when it is longer than the view.
		resultView.setMovementMethod(new ScrollingMovementMethod());
	}

	public void testBackGroundLogin(final View v) {
		// Nothing here reads the request's outcome, and the result view is not updated.
		UserInfoApi api = new UserInfoApi(null);
		api.execute();
	}

	public void testNetwork(final View v) {
		String msg = "";
		if (NetworkUtil.isConnected()) {
			msg = "Network connected.";
			msg += "\n";
		} else {
			msg = "Network disconnected.";
			msg += "\n";
		}

		// For example, a connected device with type 1 shows "Network connected.\nWifi network";
		// any type other than -1, 0 or 1 reads "other network".
		switch (NetworkUtil.getNetworkType()) {
		case -1:
			msg += "No network";
			break;
		case 0:
			msg += "Mobile network";
			break;
		case 1:
			msg += "Wifi network";
			break;
		default:
			msg += "other network";
			break;
		}
		resultView.setText(msg);
	}
}
