package unnamed;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

/**
 * The city of the last known coarse location, looked up once and cached.
 */
public class LocationUtils {
	private static Context context = null;
	private static String city = null;

	public static void init(Context ctx) {
		// Keeps only the application context, so an activity passed in is not held.
		context = ctx.getApplicationContext();
	}

	/**
	 * Returns null when init was not called or no location or city is known.
	 */
	public static String getCity() {
		// Once a city is found it is returned on every later call. A null result is retried on the
		// next call.
		if (city != null || context == null || !Geocoder.isPresent()) {
			return city;
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider's last cached fix is used. No new location is requested.
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
				}
			}
		} catch (Exception e) {
			Logger.warn("LocationUtils", "no city: " + e);
		}
		return city;
	}
}
