/*
 * Adapter that shows the picker activity's friend list, one row per friend with a nickname and a
 * thumbnail avatar. Rows are grouped by the first character of each friend's pinyin. A header
 * shows that character on the first row and wherever it differs from the previous row, so the list
 * needs to be ordered by pinyin for each character to head one group.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.WeiboFriendsPickerActivity;

/**
 * 微博好友列表适配器
 */
public class WeiboFriendsAdapter extends BaseAdapter {

    public WeiboFriendsAdapter(WeiboFriendsPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null friends list counts as empty.
        return null == WeiboFriendsPickerActivity.getFriends(activity) ? 0 : WeiboFriendsPickerActivity.getFriends(activity).size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeiboFriendViewHolder holder;
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.weibo_friends_list_item, parent, false);
            holder = new WeiboFriendViewHolder(this);
            // The holder is stored under the tv_nick id key because the row's plain tag is
            // overwritten with the screen name at the end of this method.
            convertView.setTag(R.id.tv_nick, holder);
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.nickView = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.friend_avatar);
        } else {
            holder = (WeiboFriendViewHolder) convertView.getTag(R.id.tv_nick);
        }
        WeiboUserInfo friend = (WeiboUserInfo) WeiboFriendsPickerActivity.getFriends(activity).get(position);
        // Each friend's pinyin must be non-empty, since substring(0, 1) throws on an empty string.
        String catalog = friend.pinyin.substring(0, 1);
        if (0 == position) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(catalog);
        } else {
            String lastCatalog = ((WeiboUserInfo) WeiboFriendsPickerActivity.getFriends(activity).get(position - 1)).pinyin.substring(0, 1);
            if (catalog.equals(lastCatalog)) {
                holder.catalogView.setVisibility(View.GONE);
            } else {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(catalog);
            }
        }
        holder.nickView.setText(friend.screenName);
        ImageLoader.getInstance().displayThumbnail(holder.avatarView, friend.profileImageUrl);
        // The row's plain tag carries the friend's screen name, kept apart from the keyed holder
        // tag.
        convertView.setTag(friend.screenName);
        return convertView;
    }
    final WeiboFriendsPickerActivity activity;
}
