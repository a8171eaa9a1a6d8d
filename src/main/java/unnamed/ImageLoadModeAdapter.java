/*
 * Adapter for a three-row single-choice list labelled by the load_no_image, load_image_always and
 * load_image_wifi strings. The row whose position equals AppState's loadingImageMode gets the on
 * check mark.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.ImageLoadSelectListView;

public class ImageLoadModeAdapter extends BaseAdapter {
	public ImageLoadModeAdapter(ImageLoadSelectListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		CheckedTextView tv = (CheckedTextView)view.findViewById(android.R.id.text1);
		// Each call inflates a new row instead of reusing convertView and gives its text a fixed
		// 40 px left padding.
		tv.setPadding(40, 10, 10, 10);
		switch (position) {
			case 0:
				tv.setText(R.string.load_no_image);
				break;
			case 1:
				tv.setText(R.string.load_image_always);
				break;
			case 2:
				tv.setText(R.string.load_image_wifi);
				break;
		}
		// loadingImageMode is read as a row index, so values 0 to 2 check one row and any other
		// value checks none.
		if (position == AppState.getInstance().loadingImageMode) {
			tv.setCheckMarkDrawable(R.drawable.keyword_on);
		} else {
			tv.setCheckMarkDrawable(R.drawable.keyword_off);
		}
		return view;
	}
	final ImageLoadSelectListView listView;
}
