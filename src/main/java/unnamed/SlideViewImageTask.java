/*
 * Downloads a slide's small image and updates its SlideViewItem. Progress values from the download
 * move the item's progress bar. On completion the task stores the file path, then posts one
 * runnable to hide the bar and another to show the image. A cancelled task leaves the item
 * untouched.
 */
package unnamed;

import android.view.View;

import com.wellatro.financing.ui.content.SlideViewItem;

public class SlideViewImageTask extends FileDownloadTask {
	final SlideViewItem item;
	
	public SlideViewImageTask(SlideViewItem item) {
		this.item = item;
	}
	
	protected void onDownloadComplete(String filePath) {
		if (!cancelled) {
			item.smallImagePath = filePath;
			// 更新进度条：隐藏
            item.progress.post(new SlideViewItemHideTask(this));
            // 更新图片显示
            item.post(new SlideViewItemUpdateTask(this));
		}
	}

	protected void onDownloadProgress(String ...progress) {
		// Once the large image is loaded, the small download no longer moves the bar.
		if (!cancelled && !item.isLargeImageLoaded)
			item.progress.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(Object result) {
		String path = (String)result;
		onDownloadComplete(path);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// If the large image is already loaded, the bar is hidden before the download starts.
		if (item.isLargeImageLoaded)
			item.progress.setVisibility(View.GONE);
	}

	@Override
	protected void onProgressUpdate(Object[] _progress) {
		// Progress arrives as strings, and only the first one is read as the percentage.
		String[] progress = (String[])_progress;
		onDownloadProgress(progress);
	}
}
