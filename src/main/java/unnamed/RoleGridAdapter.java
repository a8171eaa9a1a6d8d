/*
 * Supplies the role-selection grid with a fixed 12 cells backed by the activity's roles array.
 * Cells reuse convertView when one is given. Every call rebinds the icon, title and mask, so the
 * mask always reflects the role's current selected flag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideRolesActivity;

public class RoleGridAdapter extends BaseAdapter {
    final UserGuideRolesActivity activity;

    public RoleGridAdapter(UserGuideRolesActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        // roles must hold at least 12 entries, or getItem and getView fail on the higher
        // positions.
        return 12;
    }

    public Object getItem(int position) {
        return activity.roles[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_roles_item, parent, false);
        }
        ((ImageView) rowView.findViewById(R.id.roleIcon)).setImageResource(activity.roles[position].iconRes);
        ((TextView) rowView.findViewById(R.id.roleName)).setText(activity.roles[position].title);
        View mask = rowView.findViewById(R.id.roleMask);
        if (activity.roles[position].selected) {
            // The mask is shown for selected roles, the same as in RoleClickListener.
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
        return rowView;
    }
}
