/*
 * Launches the test screen picked from a list. The clicked position selects a title, the title
 * selects a class path from the entry table, and that class is started as an activity. Two titles
 * get special handling: "Sign Out" clears the account and launches nothing, and "Login" resets app
 * state before launching.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.wellatro.financing.test.MainTestActivity;

public class MainTestItemClickListener implements AdapterView.OnItemClickListener {

	final MainTestActivity activity;

	public MainTestItemClickListener(MainTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
							long id) {
		Logger.debug("MainTestActivity", "item " + position + " clicked.");
		// Positions at or past the entry count are ignored.
		if (position < MainTestActivity.getTestEntries().size()) {
			String ePath = (String) MainTestActivity.getTestEntries().get(
					MainTestActivity.getItemTitles(activity)[position]);
			// Short class names are completed with the test package prefix, while full names are
			// kept as they are.
			if (!ePath.startsWith("com.wellatro.financing")) {
				ePath = "com.wellatro.financing.test." + ePath;
			}
			if (MainTestActivity.getItemTitles(activity)[position]
					.equals("Sign Out")) {
				AppState.getInstance().setAccount(null);
				Toast.makeText(activity, "Sign Out Success!",
						Toast.LENGTH_LONG).show();
			} else {
				if (MainTestActivity.getItemTitles(activity)[position]
						.equals("Login")) {
					AppState.reset();
				}
				Intent intent = null;
				try {
					Class activityClass = Class.forName(ePath);
					intent = new Intent(activity, activityClass);

					if (MainTestActivity.getItemTitles(activity)[position]
							.equals("Best News")) {
						intent.putExtra("source_type", 1);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				activity.startActivity(intent);
			}
		}
	}

}
