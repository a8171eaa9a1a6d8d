package unnamed;

import java.util.LinkedList;

/**
 * Offline download state shared by OfflineDownloadActivity and OfflineDownloadService through
 * HipuApplication.downloadState. channels holds OfflineChannel entries and is never null.
 */
public class DownloadState {
	public boolean running = false;
	public boolean includeImages = false;
	public int countPerChannel = 20;
	/**
	 * This is a raw list, so elements must be cast to OfflineChannel when read.
	 */
	public LinkedList channels = new LinkedList();
	public boolean selectionChanged = false;
	public int selectedCount = 0;
}
