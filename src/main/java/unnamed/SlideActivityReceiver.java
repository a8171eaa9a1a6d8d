/*
 * Forwards each received broadcast intent, unchanged, to the held slide activity's handleIntent.
 * The context is left unused.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatro.financing.ui.HipuSlideBaseFragementActivity;

public class SlideActivityReceiver extends BroadcastReceiver {

    final HipuSlideBaseFragementActivity activity;

    public SlideActivityReceiver(HipuSlideBaseFragementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleIntent(intent);
    }
}
