/*
 * Runnable that writes the shared AppState like count into the profile activity's like-count view
 * as formatted text.
 */
package unnamed;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.ProfileActivity;

public class ProfileLikeCountUpdater implements Runnable {
    final ProfileActivity activity;

    public ProfileLikeCountUpdater(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int count = AppState.getInstance().likeCount;
        // If the view is null the update is skipped; the count stays in AppState for a later run.
        if (activity.likeCountView != null)
            activity.likeCountView
                    .setText(activity.getString(R.string.profile_like_count, count));
    }
}
