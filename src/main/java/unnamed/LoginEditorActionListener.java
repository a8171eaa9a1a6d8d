/*
 * Submits the login form from the keyboard. An editor action whose id is R.id.login, IME_NULL
 * (sent for the Enter key) or IME_ACTION_DONE calls attemptLogin and reports the event as
 * consumed; any other action returns false and is left to default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.LoginActivity;

public class LoginEditorActionListener implements TextView.OnEditorActionListener{
    final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
