/*
 * Shows the downloaded small image on the slide item. The download task posts it after storing the
 * path.
 */
package unnamed;

import com.wellatro.financing.ui.content.SlideViewItem;

class SlideViewItemUpdateTask implements Runnable {
	final SlideViewImageTask task;

	SlideViewItemUpdateTask(SlideViewImageTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		SlideViewItem.showImage(task.item, task.item.smallImagePath);
	}
}
