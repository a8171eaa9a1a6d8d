/*
 * Feeds a list of 40 rows that all show the same remote thumbnail, with each row asking the shared
 * image loader to display it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellatro.financing.test.TestDuplicateBitmapLoading;

public class TestImageAdapter extends BaseAdapter {

	final TestDuplicateBitmapLoading activity;

	public TestImageAdapter(TestDuplicateBitmapLoading activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 40;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored, so each displayed row
		// makes another load request for the same image.
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().display(
				imageView,
				"http://images.example/image.php?type=thumbnail_180x156&url="
						+ "http://lady.southcn.com/6/images/attachement/jpg/site4/20130130/0/5064813919105986264.jpg",
				2);

		return imageView;
	}

}
