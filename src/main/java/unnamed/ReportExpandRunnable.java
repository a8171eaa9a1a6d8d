/*
 * Expands both groups of the report list so every reason is visible; indices 0 and 1 are the two
 * groups that ReportExpandableAdapter provides.
 */
package unnamed;

import com.wellatro.financing.ui.settings.InternalReportActivity;

public class ReportExpandRunnable implements Runnable {
    final InternalReportActivity activity;

    public ReportExpandRunnable(InternalReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reportList.expandGroup(0);
        activity.reportList.expandGroup(1);
    }
}
