/*
 * Binder holding a final reference to the service it was created with.
 */
package unnamed;

import android.os.Binder;

import com.wellatro.financing.HipuService;

public class ServiceBinder extends Binder {

	final HipuService service;

	public ServiceBinder(HipuService service) {
		this.service = service;
	}

}
