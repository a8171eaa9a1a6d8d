/*
 * Shows a notice's background image, for a Notice passed in the "noticeData" extra. The image path
 * is the local path FileUtils gives for bgUrl. If that file exists it is decoded at once;
 * otherwise NoticeFileTask downloads bgUrl to that path, and showLocalImageFor lets outside code
 * display it afterwards. Closing, either directly or after opening the notice's url in a browser,
 * records the notice as closed in NewsDatabase.
 */
package com.wellatro.financing.ui.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.wellatro.financing.R;

import java.io.File;

import unnamed.FileUtils;
import unnamed.Notice;
import unnamed.NewsDatabase;
import unnamed.NoticeFileTask;

public class NoticeActivity extends Activity {
	Notice noticeData = null;
	ImageView imageView = null;
	public ProgressBar progressBar = null;
	String imagePath = null;
	NoticeFileTask downloadTask = null;
	boolean destroyed = false;

	/**
	 * Hides the progress bar first; a null decode or an exception leaves the image view as it was.
	 */
	private void showLocalImage() {
		this.progressBar.setVisibility(View.GONE);
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
			if (bitmap != null) {
				this.imageView.setImageBitmap(bitmap);
			}
		} catch (Exception localException) {
		}
	}

	public static void showLocalImageFor(NoticeActivity activity) {
		activity.showLocalImage();
	}

	public void onClose(View view) {
		NewsDatabase.closeNotice(this.noticeData.noticeId);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_big_view);
		this.noticeData = ((Notice) getIntent().getSerializableExtra("noticeData"));
		// Without a notice, or with an empty url, the screen finishes at once, before any view is
		// looked up.
		if ((this.noticeData == null) || (TextUtils.isEmpty(this.noticeData.url))) {
			finish();
			return;
		}
		this.progressBar = ((ProgressBar) findViewById(R.id.progressBar));
		this.imageView = ((ImageView) findViewById(R.id.image));
		this.imagePath = FileUtils.getLocalPath(
				this.noticeData.bgUrl, 0);
		File localFile = new File(this.imagePath);
		if (localFile.exists()) {
			this.progressBar.setVisibility(View.GONE);
			showLocalImage();
			return;
		}
		this.downloadTask = new NoticeFileTask(this);
		this.downloadTask.execute(new String[] {
				this.noticeData.bgUrl, imagePath });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		// Cancels a running download and releases the bitmap held by the view.
		if (this.downloadTask != null) {
			this.downloadTask.cancelDownload();
		}
		if (this.imageView != null) {
			this.imageView.setImageDrawable(null);
		}
	}

	public void onLaunchBrowser(View view) {
		// Opens url in whatever app handles a browsable VIEW intent, then closes the notice as the
		// close button would.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.setData(Uri.parse(this.noticeData.url));
		startActivity(intent);
		onClose(null);
	}
}
