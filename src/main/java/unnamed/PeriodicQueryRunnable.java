/*
 * Timed check that asks the server for push news, or stops the service when there is no logged-in
 * user with push enabled.
 */
package unnamed;

import com.wellatro.financing.HipuService;

import java.util.Calendar;

public class PeriodicQueryRunnable implements Runnable {

	final HipuService service;

	public PeriodicQueryRunnable(HipuService service) {
		this.service = service;
	}

	@Override
	public void run() {

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// Skips hours 2 through 6; at hour 3 nothing runs and the service keeps running.
		if (hour >= 7 || hour <= 1) {
			Logger.info(HipuService.getClassName(), "going to query from server");
			UserInfo u = AppState.getInstance().getUserInfo();
			if (u != null && u.userId > 0
					&& AppState.getInstance().pushEnabled) {
				// start the job
				PushNewsRequest c = new PushNewsRequest(service.pushCallback);
				c.execute();
			} else
				service.stopSelf();
		}
	}
}
