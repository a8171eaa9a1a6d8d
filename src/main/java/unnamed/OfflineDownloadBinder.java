/*
 * Hands the offline download service object itself to clients that bind to it within the same
 * process.
 */
package unnamed;

import android.os.Binder;

import com.wellatro.financing.ui.offline.OfflineDownloadService;

public class OfflineDownloadBinder extends Binder {

	public final OfflineDownloadService service;

	public OfflineDownloadBinder(OfflineDownloadService service) {
		this.service = service;
	}

}
