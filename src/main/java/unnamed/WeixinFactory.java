package unnamed;

import android.content.Context;

public class WeixinFactory {
    private static WeixinFactory instance = null;

    private WeixinFactory() {
    }

    /**
     * Returns a new DefaultRequest on every call.
     */
    public static TextMatcher createRequest(Context context, String query, boolean local) {
        if (null == instance) {
            instance = new WeixinFactory();
        }
        return new DefaultRequest(context, query, local);
    }
}
