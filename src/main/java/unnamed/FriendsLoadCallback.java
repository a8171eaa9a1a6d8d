/*
 * Callback that receives the loaded friend list, which the fetch task can pass as null when
 * loading failed.
 */
package unnamed;

import java.util.ArrayList;

public interface FriendsLoadCallback {

	public void onFriendsLoaded(ArrayList friends);
}
