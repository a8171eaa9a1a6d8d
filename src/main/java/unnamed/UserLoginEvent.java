/*
 * Registers the device as an account at user/register, using the device id as both username and
 * password.
 */
package unnamed;

public class UserLoginEvent extends LoginTask {

    private static final String TAG = UserLoginEvent.class.getName();

    public UserLoginEvent(TaskListener listener) {
        super(listener, null);
        request.putString("distribution", "www.wandoujia.com");
        request.setUrl("user/register");
        String deviceId = DeviceInfo.getDeviceId();
        // Through setLoginCredentials, the id is lowercased unless it starts with "HG_" and has no
        // "@", and the password sent is its hash.
        setLoginCredentials(deviceId, deviceId);
    }
}
