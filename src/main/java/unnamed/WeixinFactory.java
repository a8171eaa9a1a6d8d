/*
 * Static factory for text matchers: createMatcher passes its context, query and local flag
 * straight to the ContainsTextMatcher constructor.
 */
package unnamed;

import android.content.Context;

public class WeixinFactory {
    private static WeixinFactory instance = null;

    private WeixinFactory() {
    }

    /**
     * Returns a new ContainsTextMatcher on every call.
     */
    public static TextMatcher createMatcher(Context context, String query, boolean local) {
        if (null == instance) {
            instance = new WeixinFactory();
        }
        return new ContainsTextMatcher(context, query, local);
    }
}
