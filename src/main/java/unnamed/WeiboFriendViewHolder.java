/*
 * Keeps one friends-list row's catalog, nickname and avatar views so that a reused row skips the
 * findViewById lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class WeiboFriendViewHolder {
    TextView catalogView;
    TextView nickView;
    ImageView avatarView;

    WeiboFriendViewHolder(WeiboFriendsAdapter adapter) {
        this.adapter = adapter;
    }

    final WeiboFriendsAdapter adapter;
}
