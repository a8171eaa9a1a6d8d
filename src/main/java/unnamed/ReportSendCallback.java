/*
 * Closes the report screen when the send task completes. It first shows a short success or failure
 * toast chosen by whether the task's result was successful, and finishes the activity in both
 * cases.
 */
package unnamed;

import android.widget.Toast;

import com.wellatro.financing.ui.settings.InternalReportActivity;

public class ReportSendCallback implements TaskListener {
	final InternalReportActivity activity;
	
	public ReportSendCallback(InternalReportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onChildFinished(Task task) {
		
	}

	@Override
	public void onFinished(Task task) {
		if (task.getResult().isSuccessful()) {
			Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
		}
		activity.finish();
	}

	@Override
	public void onCancel() {
		
	}

}
