/*
 * Forwards each broadcast intent it receives, unchanged, to the held base activity's handleIntent.
 * The receiving context is not used.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatro.financing.ui.HipuBaseActivity;

public class BaseActivityReceiver extends BroadcastReceiver {

    final HipuBaseActivity activity;

    public BaseActivityReceiver(HipuBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleIntent(intent);
    }

}
