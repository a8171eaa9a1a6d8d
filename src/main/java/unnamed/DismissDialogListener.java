/*
 * Closes the dialog on any button press. The button index is ignored, so every button just
 * dismisses it.
 */
package unnamed;

import android.content.DialogInterface;

import com.wellatro.financing.test.TestAPIsActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

	final TestAPIsActivity activity;

	public DismissDialogListener(TestAPIsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}

}
