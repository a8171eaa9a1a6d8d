/*
 * Passes every broadcast intent it receives straight to the held fragment activity's handleIntent.
 * The receiving context is not used.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatro.financing.ui.HipuBaseFragmentActivity;

public class FragmentActivityReceiver extends BroadcastReceiver {

    final HipuBaseFragmentActivity activity;

    public FragmentActivityReceiver(HipuBaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleIntent(intent);
    }
}
