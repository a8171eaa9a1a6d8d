/*
 * Timer task that, when run, disconnects the owning download's HTTP connection if one has been
 * opened.
 */
package unnamed;

import java.util.TimerTask;

class DownloadTimeoutTask extends TimerTask {

	final FileDownloadTask owner;

	DownloadTimeoutTask(FileDownloadTask task) {
		owner = task;
	}

	private void disconnectConnection() {
		if (owner.connection != null) {
			owner.connection.disconnect();
		}
	}

	@Override
	public void run() {
		disconnectConnection();
	}

}
