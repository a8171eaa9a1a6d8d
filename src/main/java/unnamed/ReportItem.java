/*
 * One selectable report reason: its display title, a numeric code, and a checked flag that starts
 * false and is toggled from the report list.
 */
package unnamed;

import com.wellatro.financing.ui.settings.InternalReportActivity;

public class ReportItem {
	final InternalReportActivity owner;
	
	public ReportItem(InternalReportActivity owner, String title, int code) {
		this.owner = owner;
		checked = false;
		this.title = title;
		this.code = code;
	}
		
	public boolean checked;
	public String title;
	public int code;
}
