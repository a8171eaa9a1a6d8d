/*
 * A request whose URL is a fixed base address, with no query built.
 */
package unnamed;

public class DefaultImageUrl extends ApiRequest {

    public DefaultImageUrl() {
        super(null);
    }

    @Override
    public String buildUrl() {
        return "http://honeycomb.example/android/";
    }
}
