/*
 * List adapter that reads the comment list straight from the owning activity's comments field, so
 * it shows whatever list the activity holds now. Each row shows the commenter's name, the creation
 * time formatted by DateUtils with the app state's server time, the comment text and a thumbnail
 * of the profile image. Rows get the night or day layout when first inflated and are reused after
 * that.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.weibo.WeiboCommentsListActivity;

public class WeiboCommentsAdapter extends BaseAdapter {

	final WeiboCommentsListActivity activity;
	
	public WeiboCommentsAdapter(WeiboCommentsListActivity activity) {
		this.activity = activity;
	}
	
	public int getCount() {
		return (null != activity.comments) ? activity.comments.size() : 0;
	}

	public Object getItem(int location) {
		// A position past the end returns null instead of throwing; a negative position still
		// reaches get and throws.
		return (null != activity.comments && location < activity.comments.size()) ? 
			activity.comments.get(location) : null;
	}

	public long getItemId(int location) {
		return location;
	}

	public View getView(int location, View view, ViewGroup parent) {
		View convertView = view;
		
		
		// Night mode is read only when a row is inflated, so recycled rows keep the layout they
		// were created with.
		if (null == convertView) {
			LayoutInflater from = LayoutInflater.from(parent.getContext());
			if (HipuApplication.getInstance().nightMode) {
				convertView = from.inflate(R.layout.weibo_comment_item_night, parent, false);
			} else {
				convertView = from.inflate(R.layout.weibo_comment_item, parent, false);
			}
		}
		
		ImageView portraitView = (ImageView)(convertView.findViewById(R.id.imgIcon));
		TextView userView = (TextView)(convertView.findViewById(R.id.txtUser));
		TextView timeView = (TextView)(convertView.findViewById(R.id.txtTime));
		TextView conView = (TextView)(convertView.findViewById(R.id.txtComment));
		Comment comment = (Comment)getItem(location);
		// A null comment leaves a recycled row showing its earlier contents.
		if (null != comment) {
			userView.setText(comment.userName);
			timeView.setText(DateUtils.formatTime(comment.createdAt, parent.getContext(), AppState.getInstance().serverTime));
			conView.setText(comment.text);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayThumbnail(
				portraitView, 
				comment.profileImageUrl
			);
		}
		return convertView;
	}
}
