package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.financing.ui.widgets.NewsListView;

/**
 * Caches the views of a news row so recycled rows skip findViewById; the feedback listeners read
 * it back from the row's tags.
 */
class NewsViewHolder {
    View weiboContainer;
    TextView weiboNames;
    LinearLayout relatedContainer;
    ImageView newsImage;
    TextView title;
    TextView source;
    TextView time;
    TextView summary;
    ImageView largeImage;
    TextView likeCount;
    View feedback;
    ImageView hotFlag;
    TextView commentCount;
    ImageButton toggleButton;
    TextView weiboNameText;

    /**
     * Keeps its list, so listeners that only hold a row's tag can reach the list view.
     */
    NewsViewHolder(NewsListView listView) {
        this.listView = listView;
    }

    final NewsListView listView;
}
