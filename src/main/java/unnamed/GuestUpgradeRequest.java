/*
 * Reuses LoginTask's credential setters and response parsing against user/update-info, with an
 * added distribution parameter. Being a LoginTask, it is also excluded from BaseApi's re-login on
 * code 33.
 */
package unnamed;

public class GuestUpgradeRequest extends LoginTask {

    private static final String TAG = GuestUpgradeRequest.class.getName();

    public GuestUpgradeRequest(TaskListener listener) {
        this(listener, null);
    }

    public GuestUpgradeRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        // Only the path changes; the ApiRequest that LoginTask created is kept.
        request.setUrl("user/update-info");
        request.putString("distribution", "www.wandoujia.com");
    }
}
