/*
 * Feeds the report screen's expandable list with two fixed groups. Group 0's children are the
 * activity's contentReasons and group 1's are its sourceReasons. Each group is shown with a text
 * header. Child rows are multiple-choice rows whose checkmark is taken from the ReportItem's
 * checked flag, so toggles made by ReportChildClickListener survive view recycling.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.wellatro.financing.ui.settings.InternalReportActivity;

public class ReportExpandableAdapter extends BaseExpandableListAdapter {
	final InternalReportActivity activity;
	
	public ReportExpandableAdapter(InternalReportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any group index other than 0 reads sourceReasons, so the fixed group count of 2 must
		// stay in step with this choice.
		return groupPosition == 0? activity.contentReasons.get(childPosition) : activity.sourceReasons.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ReportItem item = (ReportItem)getChild(groupPosition, childPosition);
		
		View view = convertView;
		// convertView is reused as is; setText and setChecked below overwrite whatever item it
		// showed before.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		
		CheckedTextView tv = (CheckedTextView)view;
		tv.setText(item.title);
		tv.setChecked(item.checked);
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0? activity.contentReasons.size() : activity.sourceReasons.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Headers are inflated fresh on every call; convertView is not reused.
		TextView view = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

		view.setBackgroundColor(Color.rgb(0x87, 0xCE, 0xFA));
		// The padding values are raw pixels, not scaled by density.
		view.setPadding(80, 10, 0, 10);
		if (groupPosition == 0) {
			// Group 0 gets this header label and group 1 gets the other one.
			view.setText("一般用户");
		} else {
			view.setText("高级用户");
		}
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
