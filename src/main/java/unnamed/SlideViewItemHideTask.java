/*
 * Runs on the UI thread to hide the slide's progress bar. It marks the small image as loaded only
 * if the downloaded file exists on disk.
 */
package unnamed;

import android.view.View;

import java.io.File;

class SlideViewItemHideTask implements Runnable {
	final SlideViewImageTask task;
	
	SlideViewItemHideTask(SlideViewImageTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.item.progress.setVisibility(View.GONE);
		if (new File(task.item.smallImagePath).exists())
			task.item.isSmallImageLoaded = true;
	}
}
