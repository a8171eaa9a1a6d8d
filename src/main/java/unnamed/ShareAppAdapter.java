/*
 * Lists the share targets, taken from the activities that resolve the given intent, plus one or
 * two fixed rows after them. The app list is read once at construction, but picker.showReport is
 * read on every getCount, so the report row follows the flag. getItem returns null for the fixed
 * rows, which lets a click handler tell them from app rows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.util.ShareAppPicker;

import java.util.List;

/**
 * The apps that handle the share intent, followed by the app's own favorite row and, when the
 * picker shows it, the report row last. App rows are tagged with their ResolveInfo; the own rows
 * have no tag.
 */
public class ShareAppAdapter extends BaseAdapter {
	final ShareAppPicker picker;
	final Context context;
	final PackageManager packageManager;
	final List<ResolveInfo> apps;

	public ShareAppAdapter(ShareAppPicker picker, Context context, Intent intent) {
		this.picker = picker;
		this.context = context;
		packageManager = context.getPackageManager();
		// Queried only here, so apps installed later appear only in a newly built adapter. Flags 0
		// adds no extra match filter.
		apps = packageManager.queryIntentActivities(intent, 0);
	}

	@Override
	public int getCount() {
		// For example, 3 matching apps with showReport set gives 5 rows: 0-2 apps, 3 favorite, 4
		// report. Without showReport there are 4.
		return apps.size() + (picker.showReport ? 2 : 1);
	}

	@Override
	public Object getItem(int position) {
		return position < apps.size() ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below resets icon, text and tag. Without that, a
		// reused fixed row would keep a stale ResolveInfo tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_app_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.imgIcon);
		TextView name = (TextView) convertView.findViewById(R.id.txtTitle);
		if (position < apps.size()) {
			ResolveInfo info = apps.get(position);
			icon.setImageDrawable(info.loadIcon(packageManager));
			name.setText(info.loadLabel(packageManager));
			convertView.setTag(info);
		} else if (position == apps.size()) {
			icon.setImageResource(android.R.drawable.btn_star_big_on);
			name.setText(R.string.favorite);
			convertView.setTag(null);
		} else {
			icon.setImageResource(android.R.drawable.ic_dialog_alert);
			name.setText(R.string.report);
			convertView.setTag(null);
		}
		return convertView;
	}
}
