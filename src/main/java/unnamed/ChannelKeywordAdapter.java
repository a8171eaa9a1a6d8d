/*
 * Feeds keyword rows to the keyword-add screen. It reads its data from the activity's fields on
 * every call and keeps no list of its own. getCount and getView both pick their list through
 * getItems, so the rows follow the activity's search flag after each refresh. Each row's tag holds
 * its Word, which ChannelKeywordItemClickListener reads back to toggle selection.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.channel.ChannelKeywordAddActivity;

import java.util.List;

/**
 * 搜索关键词适配器： 提供相关词或者搜索结果
 */
public class ChannelKeywordAdapter extends BaseAdapter {
	final ChannelKeywordAddActivity activity;
	
	public ChannelKeywordAdapter(ChannelKeywordAddActivity a) {
		activity = a;
	}
    //获取数据， 相关词或者搜索结果
	private List getItems() {
		// Search results come first whenever the activity's flag is set. Otherwise likeWords picks
		// the likes or the dislikes list, and with no keyword data there is no list.
		if (activity.hasSearchResults)
			return activity.searchResults;
		else if (activity.keywordData != null)
			return activity.likeWords? 
					activity.keywordData.likes: activity.keywordData.dislikes; // 相关词或者推荐词
		else
			return null;
	}

	@Override
	public int getCount() {
		List items = getItems();
		// A null list counts as zero rows, so the list shows empty until data arrives.
		return (items != null) ? items.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; the row's Word is kept in the view tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View root = convertView;
	    if (root == null) {
	    	root = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_keyword_add_item, parent, false);
	    }
	    TextView txtTitle = (TextView)root.findViewById(R.id.txtTitle);
	    ImageView flagIcon = (ImageView)root.findViewById(R.id.flagIcon);
	    
	    List items = getItems();
	    // Each row's item must be a Word; any other type in the list throws
	    // ClassCastException.
	    Word keyword = (items != null)? (Word)items.get(pos): null;
	    if (keyword != null) {
	    	txtTitle.setText(keyword.text);
	    	if (keyword.selected)
	    		flagIcon.setImageResource(R.drawable.guide_added);
	    	else
	    		flagIcon.setImageResource(R.drawable.guide_add);
	    }
	    // The Word is stored on the row because getItem returns null. Click handling therefore
	    // reads the tag, which is null when the row had no item.
	    root.setTag(keyword);
		return root;
	}
}
