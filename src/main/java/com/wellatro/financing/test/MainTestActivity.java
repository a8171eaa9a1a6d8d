/*
 * Lists the test screens by title and passes taps to a click listener built with this activity. A
 * static insertion-ordered map pairs each title with a class name, given either short or fully
 * qualified. onCreate copies the map keys into an array that backs the list, and the static
 * getters expose both the map and that array.
 */
package com.wellatro.financing.test;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.MainTestItemClickListener;

public class MainTestActivity extends ListActivity {
	/**
	 * LinkedHashMap keeps insertion order, so list position i matches the i-th put below; the map
	 * is shared by every instance.
	 */
	static private Map testEntries = new LinkedHashMap();
	static {
		testEntries.put("Internal Version Info", "InternalVersionInfoActivity");
		testEntries.put("Test Duplicate download", "TestDuplicateBitmapLoading");
		testEntries.put("ImageView recycle", "TestBitmapRecycle");
		testEntries.put("Test Task Pool", "TestTaskActivity");
		testEntries.put("Test Network", "TestNetworkActivity");
		testEntries.put("Test APIS", "TestAPIsActivity");
		testEntries.put("Login", "com.wellatro.financing.ui.settings.LoginActivity");	
		testEntries.put("Test Screen Resolution", "TestScreenActivity");	
	}

	static public Map getTestEntries() {
		return testEntries;
	}

	static public String[] getItemTitles(MainTestActivity mainTestActivity) {
		return mainTestActivity.itemTitles;
	}

	private String[] itemTitles;
	AdapterView.OnItemClickListener itemClickListener = new MainTestItemClickListener(
			this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The titles array is sized and filled here, so getItemTitles returns null until onCreate
		// has run.
		itemTitles = new String[testEntries.size()];
		testEntries.keySet().toArray(itemTitles);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, itemTitles);
		this.getListView().setAdapter(adapter);
		this.getListView().setOnItemClickListener(itemClickListener);
	}
}
