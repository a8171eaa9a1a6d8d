package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.wellatro.financing.R;

/**
 * Asks the server for the latest client version and offers it when it is newer than this app.
 * A forced update (force_update, or this version below mini-version) has no "later" button.
 * The listener's onFinished is called once the check is over, after the dialog is closed when
 * one is shown; onCancelled when the request is cancelled.
 */
public class UpdateChecker implements TaskListener {
	final Activity activity;
	final UpdateCheckListener listener;
	final boolean userInitiated;

	public UpdateChecker(Activity activity, UpdateCheckListener listener, boolean userInitiated) {
		this.activity = activity;
		this.listener = listener;
		this.userInitiated = userInitiated;
	}

	public void check() {
		new ClientVersionApi(this).addToDispatcher();
	}

	@Override
	public void onChildFinished(Task child) {
	}

	@Override
	public void onFinished(Task task) {
		ClientVersionApi api = (ClientVersionApi) task;
		VersionInfo latest = null;
		// Any failed request or reply leaves latest null, so a user-initiated check shows the
		// network-error toast.
		if (api.getResult().isSuccess() && api.getResponse() != null && api.getResponse().isSuccess()) {
			latest = api.getLatestVersion();
		}
		String current = getCurrentVersion();
		// A dialog needs a live activity. While it is finishing, no dialog is shown and the check
		// falls through to the toasts and onFinished.
		if (latest != null && compareVersions(latest.version, current) > 0 && !activity.isFinishing()) {
			// Example: current 1.2.0 with mini-version 1.3 is forced even without force_update. An
			// unreadable current version compares lowest, so it is below any mini-version that is
			// set.
			boolean forced = latest.forceUpdate || compareVersions(current, latest.miniVersion) < 0;
			showUpdateDialog(latest, forced);
			// The dialog's dismiss listener calls onFinished, so returning here keeps it from
			// being called twice.
			return;
		}
		if (userInitiated && latest != null) {
			Toast.makeText(activity, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
		} else if (userInitiated) {
			Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
		listener.onFinished();
	}

	@Override
	public void onCancel() {
		listener.onCancelled();
	}

	private void showUpdateDialog(final VersionInfo latest, boolean forced) {
		// setCancelable(!forced): a forced dialog ignores back and outside taps, so only "update
		// now" closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.update_title)
				.setMessage(latest.description)
				.setCancelable(!forced)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a URL the button only closes the dialog.
						if (latest.url != null) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.url)));
						}
					}
				});
		if (!forced) {
			builder.setNegativeButton(R.string.update_later, null);
		}
		AlertDialog dialog = builder.create();
		// Dismissal by either button or by back reports onFinished exactly once.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onFinished();
			}
		});
		dialog.show();
	}

	private String getCurrentVersion() {
		try {
			// Null when the package can't be read, and null compares lowest.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, e.g. 1.10.0 > 1.9.2; a missing version
	 * counts as the lowest.
	 */
	static int compareVersions(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Missing parts count as 0, so 1.2 equals 1.2.0.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? parsePart(pa[i]) : 0;
			int nb = i < pb.length ? parsePart(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parsePart(String part) {
		// Non-digits are dropped: "2beta" reads 2 and "rc" reads 0. Digits too long for an int
		// also read 0.
		String digits = part.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
