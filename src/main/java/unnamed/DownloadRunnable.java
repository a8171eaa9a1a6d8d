package unnamed;

import com.wellatro.financing.ui.offline.OfflineDownloadService;

/**
 * Runs the offline download on its own thread.
 */
public class DownloadRunnable implements Runnable {

	final OfflineDownloadService service;

	public DownloadRunnable(OfflineDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// startDownloads is static, so the service it works on is passed explicitly.
		OfflineDownloadService.startDownloads(service);
	}
}
