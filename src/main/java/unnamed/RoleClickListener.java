/*
 * Toggles a role in the role-selection guide when its grid cell is tapped. It flips the role's
 * selected flag, shows or hides the cell's mask and adjusts the activity's selectedCount. The next
 * button is enabled only while the count is above zero.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.guide.UserGuideRolesActivity;

public class RoleClickListener implements AdapterView.OnItemClickListener {
    final UserGuideRolesActivity activity;

    public RoleClickListener(UserGuideRolesActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes roles directly, matching RoleGridAdapter.
        Option option = activity.roles[position];
        View v = view.findViewById(R.id.roleMask);
        if (option.selected) {
            option.selected = false;
            v.setVisibility(View.GONE);
            // The count stays in step with the selected flags only because every toggle goes
            // through this listener.
            activity.selectedCount--;
        } else {
            option.selected = true;
            v.setVisibility(View.VISIBLE);
            activity.selectedCount++;
        }
        boolean z = activity.selectedCount > 0;
        UserGuideRolesActivity.callSetNextEnabled(activity, z);
    }
}
