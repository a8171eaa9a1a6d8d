package unnamed;

import android.os.Binder;

import com.wellatro.financing.ui.offline.OfflineDownloadService;

public class ServiceBinder2 extends Binder {

	public final OfflineDownloadService service;

	public ServiceBinder2(OfflineDownloadService service) {
		this.service = service;
	}

}
