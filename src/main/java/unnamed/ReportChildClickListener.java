/*
 * Toggles a report reason when its row is tapped in the two-group report list. Group 0 reads
 * contentReasons and any other group reads sourceReasons; the ReportItem's checked flag is flipped
 * and copied onto the row's CheckedTextView.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.wellatro.financing.ui.settings.InternalReportActivity;

public class ReportChildClickListener implements ExpandableListView.OnChildClickListener {
	final InternalReportActivity activity;
	
	public ReportChildClickListener(InternalReportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ReportItem item = null;
		
		if (groupPosition == 0) {
			item = (ReportItem) activity.contentReasons.get(childPosition);
		} else {
			item = (ReportItem) activity.sourceReasons.get(childPosition);
		}
		
		// The flag on the ReportItem is the stored state; the adapter restores the checkmark from
		// it when rows are recycled.
		item.checked = !item.checked;
		CheckedTextView ctv = (CheckedTextView)v;
		ctv.setChecked(item.checked);
		// Returning false leaves the click unconsumed by this listener.
		return false;
	}

}
