/*
 * Submits the registration form from the keyboard. An editor action id of R.id.login or IME_NULL
 * calls submitForm and is consumed; IME_ACTION_DONE and every other action return false and are
 * left to default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.settings.RegisterActivity;

public class RegisterEditorActionListener implements TextView.OnEditorActionListener {
    final RegisterActivity activity;

    public RegisterEditorActionListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            activity.submitForm();
            return true;
        }
        return false;
    }
}
