package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.ImageLoadSelectListView;

/**
 * Lets the user choose the image loading mode, offered when the phone has left Wi-Fi; the pick is
 * stored at once as AppState.refresh stores it.
 */
public class ImageSettingDialog {
	public static void show(Activity activity) {
		ImageLoadSelectListView listView = new ImageLoadSelectListView(activity);
		// Declared final so the item listener can dismiss it. The neutral button has no listener
		// and only closes the dialog.
		final AlertDialog dialog = (new AlertDialog.Builder(activity))
				.setView(listView)
				.setNeutralButton(R.string.cancel, null).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The row position is the mode value that NetworkUtil.canLoadResources reads: 0
				// never, 2 Wi-Fi only, other values always.
				AppState.getInstance().loadingImageMode = position;
				Prefs.putInt("loading_image", position);
			}
		});
		dialog.show();
	}
}
