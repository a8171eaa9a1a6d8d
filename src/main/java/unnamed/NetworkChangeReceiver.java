/*
 * On each connectivity broadcast, pushes the current network name and type into the application
 * and remembers the type for the next broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.wellatro.financing.HipuApplication;

public class NetworkChangeReceiver extends BroadcastReceiver {

	final HipuApplication app;

	public NetworkChangeReceiver(HipuApplication app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		app.navigateTo(NetworkUtil.getNetworkName());

		int thisNetworkType = NetworkUtil.getNetworkType();
		app.setNetworkType(thisNetworkType);

		// activeCount holds the previous type, so this fires when leaving Wi-Fi (1) or Ethernet
		// (9) for another type while image mode is 1. For example, going from 1 to 0 (mobile)
		// sends the broadcast.
		if ((app.activeCount == 1 || app.activeCount == 9)
				&& thisNetworkType != ConnectivityManager.TYPE_WIFI
				&& thisNetworkType != ConnectivityManager.TYPE_ETHERNET
				&& AppState.getInstance().loadingImageMode == 1) {
			Intent in = new Intent("com.wellatro.financing.show_in_top_ui");
			in.putExtra("action_type",
					"show_image_setting");
			app.getApplicationContext().sendBroadcast(in);
		}
		
		if (thisNetworkType == ConnectivityManager.TYPE_WIFI){
			app.networkName = "WIFI";
		}
		
		// Must stay last, since the check above reads the old value.
		app.activeCount = thisNetworkType;
	}
}
