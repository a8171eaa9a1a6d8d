package unnamed;

import com.wellatro.financing.ui.settings.InternalReportActivity;

/**
 * A single selectable report reason. It starts unchecked and carries the code that is sent with
 * the report.
 */
public class ReportItem {
	final InternalReportActivity owner;
	
	public ReportItem(InternalReportActivity owner, String _title, int _code) {
		this.owner = owner;
		checked = false;
		title = _title;
		code = _code;
	}
		
	public boolean checked;
	public String title;
	public int code;
}
