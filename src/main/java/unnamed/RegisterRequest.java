/*
 * Creates an account at user/register using LoginTask's credential setters and parsing plus a
 * distribution parameter; BaseApi excludes it from the re-login on code 33.
 */
package unnamed;

public class RegisterRequest extends LoginTask {

    private static final String TAG = RegisterRequest.class.getName();

    public RegisterRequest(TaskListener listener) {
        this(listener, null);
    }

    public RegisterRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request.setUrl("user/register");
        request.putString("distribution", "www.wandoujia.com");
    }
}
