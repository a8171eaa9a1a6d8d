/*
 * Starts an API test from a list click. The position selects a title, the title maps to an Integer
 * test id, and the activity's onProgress runs that id. Positions at or beyond the table size are
 * ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.wellatro.financing.test.TestAPIsActivity;

public class TestApisItemClickListener implements AdapterView.OnItemClickListener {

	final TestAPIsActivity activity;

	public TestApisItemClickListener(TestAPIsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Logger.debug("TestAPIsActivity", "item " + position + " clicked.");
		if (position < TestAPIsActivity.getApiTests().size())
			activity.onProgress((Integer) TestAPIsActivity.getApiTests().get(
					TestAPIsActivity.getApiTitles(activity)[position]));
	}

}
