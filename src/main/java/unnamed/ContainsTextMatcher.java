/*
 * Lowercases both the text and the query before testing containment, so "News" matches "EW". Items
 * are tested by their toString text. A null item, text or query never matches.
 */
package unnamed;

import android.content.Context;

/**
 * Matches text containing the query, ignoring case.
 */
public class ContainsTextMatcher implements TextMatcher {
	final Context context;
	final String query;
	final boolean local;

	public ContainsTextMatcher(Context context, String query, boolean local) {
		this.context = context;
		this.query = query;
		this.local = local;
	}

	@Override
	public boolean matchesItem(FilterTarget item) {
		return item != null && matchesText(item.toString());
	}

	@Override
	public boolean matchesText(String text) {
		if (text == null || query == null) {
			return false;
		}
		return text.toLowerCase().contains(query.toLowerCase());
	}
}
