/*
 * Passes the service in or out through the activity's static setService, so the activity's
 * reference follows the binding's lifetime.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.wellatro.financing.ui.offline.OfflineDownloadActivity;

/**
 * Hands the bound OfflineDownloadService to the activity, and null when it goes away.
 */
public class ServiceConnectionListener implements ServiceConnection {

	final OfflineDownloadActivity activity;

	public ServiceConnectionListener(OfflineDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast only works for an OfflineDownloadBinder, as handed out by a service bound in
		// the same process. Any other IBinder throws ClassCastException here.
		OfflineDownloadActivity.setService(activity, ((OfflineDownloadBinder) binder).service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the connection is lost, such as when the service's process dies. Clearing
		// the reference stops the activity from calling it until onServiceConnected runs again.
		OfflineDownloadActivity.setService(activity, null);
	}
}
