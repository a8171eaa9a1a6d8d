/*
 * Row state for one channel in the offline download list: the channel, its progress percentage and
 * whether it is selected.
 */
package unnamed;

public class OfflineChannel {
    public Channel channel = null;
    public int progress = 0;
    public boolean selected = false;

    public OfflineChannel(Channel c) {
        this.channel = c;
    }
}
