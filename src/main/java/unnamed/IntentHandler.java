/*
 * Single callback for components that accept intents forwarded to them.
 */
package unnamed;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
