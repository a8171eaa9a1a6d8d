/*
 * Builds the rows of the news list from the list view's data source. Each row uses a summary or
 * no-summary layout in night or day style, and its child views are looked up once and kept in a
 * view holder. While binding, getView stores tags that the list's listeners read back: the
 * position goes on the row, toggle button and feedback panel, and the holder goes on the toggle,
 * like and dislike views. Related channels appear as up to three tappable text tags that fit the
 * row width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.NewsListView;

import java.util.LinkedList;

public class NewsListAdapter extends BaseAdapter {
  final NewsListView listView;
  private LayoutInflater inflater = null;
  public String[] titles = new String[3];

  public NewsListAdapter (NewsListView list, Context context) {
    super();
    listView = list;
    this.inflater = LayoutInflater.from(context);
  }

  // number of channel tags that fit into the given width
  private int countFittingTags (KeyValuePair[] channels, int width, float fontScale) {
    // Each tag adds its measured text width times 1.1 plus 12 dp scaled by the font scale.
    // Counting stops at the first tag that pushes the total past the width, and that tag is not
    // counted. Example: width 300 and tags adding 100 each give 3, since the fourth brings the
    // total to 400. A null array gives 0.
    int ret = 0;
    if (channels != null) {
      Paint paint = new Paint();
      // This matches the 13.5 sp size given to the tag views, converted to pixels with the system
      // font scale and the list density.
      paint.setTextSize(13.5f * fontScale * listView.density);
      String text;
      float total = 0.0f;
      for (int i = 0; i < channels.length; i++, ret++) {
        text = channels[i].value;
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        total = (float) (rect.width() * 1.1 + total) + 12.0f * listView.density * fontScale;
        if (total > width) {
          break;
        }
      }
    }
    return ret;
  }

  private void bindRelatedChannels (NewsItem item, NewsViewHolder holder) {
    KeyValuePair[] channels = null;
    int channelsLen = 0;
    // Related channels arrive as one string and are parsed only when it is non-empty.
    if (!TextUtils.isEmpty(item.relatedChannels)) {
      channels = NewsItem.parseChannels(item.relatedChannels);
    }
    if (channels != null) {
      float fontScale = 1f;
      try {
        // If the system font scale cannot be read, the value stays at 1.
        fontScale = Settings.System.getFloat(listView.getContext().getContentResolver(), Settings.System.FONT_SCALE);
      } catch (Exception e) {
      }
      // Example: with density 2 and screen width 720, the tags get 600 px in summary mode and 400
      // px otherwise.
      int width = listView.screenWidth - (int) (60 * listView.density);
      if (!NewsListView.isSummaryMode(listView)) {
        width = listView.screenWidth - (int) (160 * listView.density);
      }
      channelsLen = countFittingTags(channels, width, fontScale);
      // At most three tags are shown even when more would fit.
      if (channelsLen > 3) {
        channelsLen = 3;
      }
      // Tags left from an earlier binding of a reused row are removed from the last child down to
      // index 1; the child at index 0 stays.
      for (int i = holder.relatedContainer.getChildCount() - 1; i > 0; i--) {
        holder.relatedContainer.removeViewAt(i);
      }
      for (int i = 0; i < channelsLen; i++) {
        TextView txtView = new TextView(holder.relatedContainer.getContext());
        txtView.setTextSize(13.5f);

        if (!listView.nightMode) {
          txtView.setTextColor(android.graphics.Color.rgb(76, 104, 138));
        } else {
          txtView.setTextColor(android.graphics.Color.rgb(118, 143, 172));
        }

        txtView.setText(channels[i].value);
        // This tag carries the key/value pair that ChannelClickListener reads to open the channel.
        txtView.setTag(channels[i]);
        int pad = (int) (6 * listView.density);
        txtView.setPadding(pad, 0, pad, 0);
        txtView.setClickable(true);
        txtView.setOnClickListener(listView.channelClickListener);
        txtView.setBackgroundColor(Color.TRANSPARENT);
        holder.relatedContainer.addView(txtView);
      }
      if (channelsLen > 0) {
        holder.relatedContainer.setVisibility(View.VISIBLE);
      } else {
        // The container hides when no tag fits, even though channels were parsed.
        holder.relatedContainer.setVisibility(View.GONE);
      }
    } else {
      holder.relatedContainer.setVisibility(View.GONE);
    }
  }

  public void removeItem (int pos) {
    // Without a data source nothing happens; a position outside the list makes the LinkedList
    // remove throw.
    if (NewsListView.getDataSource(listView) != null) {
      NewsListView.getDataSource(listView).getItems().remove(pos);
      notifyDataSetChanged();
    }
  }

  public int getCount () {
    // The count is zero when the data source or its item list is missing.
    return NewsListView.getDataSource(listView) != null && NewsListView.getDataSource(listView).getItems() != null ? NewsListView.getDataSource(listView).getItems().size() : 0;
  }

  public Object getItem (int position) {
    LinkedList news = NewsListView.getDataSource(listView).getItems();
    // A position past the end gives null, which getView treats as a missing item.
    if (news != null && position < news.size()) {
      return news.get(position);
    } else {
      return null;
    }
  }

  public long getItemId (int position) {
    // The id is the position itself, so ids shift when an item is removed.
    return position;
  }

  @Override
  public View getView (int position, View convertView, ViewGroup parent) {
    NewsViewHolder viewHolder = null;
    View view = null;

    NewsItem item = (NewsItem) getItem(position);
    if (item == null) {
      Logger.error(NewsListView.getLogTag(), "news list view, news item item == null found *");
      // For a missing item, no view is built and null is returned.
      view = null;
    } else {
      view = convertView;
      if (view != null) {
        // A reused row may still have the fixed height HeightAnimationListener set at the end of a
        // removal animation, so its height goes back to wrap content.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      if (NewsListView.isSummaryMode(listView)) {
        // A recycled view is reused only when its root id matches the current mode's layout;
        // otherwise a fresh row is inflated, so switching modes rebuilds rows.
        if (view == null || view.getId() != R.id.channel_news_summary_item) {
          if (listView.nightMode) {
            view = inflater.inflate(R.layout.news_item_layout_with_summary_night, parent, false);
          } else {
            view = inflater.inflate(R.layout.news_item_layout_with_summary, parent, false);
          }

          viewHolder = new NewsViewHolder(listView);
          viewHolder.weiboContainer = view.findViewById(R.id.weibo);
          viewHolder.weiboNames = (TextView) view.findViewById(R.id.txtWeiboNames);
          viewHolder.relatedContainer = (LinearLayout) view.findViewById(R.id.relateChnContainer);
          viewHolder.newsImage = (ImageView) view.findViewById(R.id.news_image);
          viewHolder.title = (TextView) view.findViewById(R.id.news_title);
          viewHolder.source = (TextView) view.findViewById(R.id.news_source);
          viewHolder.time = (TextView) view.findViewById(R.id.news_time);
          viewHolder.summary = (TextView) view.findViewById(R.id.txtSummary);
          viewHolder.largeImage = (ImageView) view.findViewById(R.id.large_news_image);
          viewHolder.likeCount = (TextView) view.findViewById(R.id.txtLikeCount);
          viewHolder.feedback = view.findViewById(R.id.feedback);
          viewHolder.hotFlag = (ImageView) view.findViewById(R.id.hotFlag);
          viewHolder.commentCount = (TextView) view.findViewById(R.id.txtCommentCount);
          viewHolder.toggleButton = (ImageButton) view.findViewById(R.id.btnToggle);

          viewHolder.weiboNameText = (TextView) view.findViewById(R.id.txtWeiboNames);
          // Both layouts store the holder under the normal-item key, which the toggle and
          // long-click listeners read it from.
          view.setTag(R.id.channel_news_normal_item, viewHolder);
        }
      } else {
        if (view == null || view.getId() != R.id.channel_news_normal_item) {
          if (listView.nightMode) {
            view = inflater.inflate(R.layout.news_item_layout_no_summary_night, parent, false);
          } else {
            view = inflater.inflate(R.layout.news_item_layout_no_summary, parent, false);
          }

          viewHolder = new NewsViewHolder(listView);
          viewHolder.weiboContainer = view.findViewById(R.id.weibo);
          viewHolder.weiboNames = (TextView) view.findViewById(R.id.txtWeiboNames);
          viewHolder.relatedContainer = (LinearLayout) view.findViewById(R.id.relateChnContainer);
          viewHolder.newsImage = (ImageView) view.findViewById(R.id.news_image);
          viewHolder.title = (TextView) view.findViewById(R.id.news_title);
          viewHolder.source = (TextView) view.findViewById(R.id.news_source);
          viewHolder.time = (TextView) view.findViewById(R.id.news_time);
          // This layout has no summary view, so later code checks summary for null.
          viewHolder.summary = null;
          viewHolder.largeImage = (ImageView) view.findViewById(R.id.large_news_image);
          viewHolder.likeCount = (TextView) view.findViewById(R.id.txtLikeCount);
          viewHolder.feedback = view.findViewById(R.id.feedback);
          viewHolder.hotFlag = (ImageView) view.findViewById(R.id.hotFlag);
          viewHolder.commentCount = (TextView) view.findViewById(R.id.txtCommentCount);
          viewHolder.toggleButton = (ImageButton) view.findViewById(R.id.btnToggle);

          viewHolder.weiboNameText = (TextView) view.findViewById(R.id.txtWeiboNames);
          view.setTag(R.id.channel_news_normal_item, viewHolder);
        }
      }

      NewsListView.onViewExpandChanged(listView, view, position == NewsListView.getLastClickedPosition(listView));

      if (viewHolder == null) {
        // A reused view supplies the holder stored in its tag when it was inflated.
        viewHolder = (NewsViewHolder) view.getTag(R.id.channel_news_normal_item);
      }

      if (item != null) {
        // Rows with no related Weibo users show a tag flag. It is hidden in channel type 4, shows
        // the hot image for tag type 1 and the recommend image for tag type 2, and is hidden
        // otherwise.
        if (TextUtils.isEmpty(item.relatedWeiboUsers)) {
          if (NewsListView.getChannelType(listView) == 4) {
            viewHolder.hotFlag.setVisibility(View.INVISIBLE);
          } else if (item.tagType == 1) {
            viewHolder.hotFlag.setImageResource(R.drawable.tag_hot);
            viewHolder.hotFlag.setVisibility(View.VISIBLE);
          } else {
            if (item.tagType == 2) {
              viewHolder.hotFlag.setImageResource(R.drawable.tag_recommend);
              viewHolder.hotFlag.setVisibility(View.VISIBLE);
            } else {
              viewHolder.hotFlag.setVisibility(View.INVISIBLE);
            }
          }
          viewHolder.weiboContainer.setVisibility(View.GONE);
        } else {
          // When related users are present, the flag is hidden and the users' text is shown
          // instead.
          viewHolder.hotFlag.setVisibility(View.INVISIBLE);
          viewHolder.weiboContainer.setVisibility(View.VISIBLE);
          String weiboName = NewsListView.buildAlsoLikeText(listView, item.relatedWeiboUsers);
          viewHolder.weiboNameText.setText(weiboName);
        }

        viewHolder.title.setText(item.title);

        // Items the list reports as saved get grey title and summary colors; other items get the
        // normal title color for the current mode.
        if (NewsListView.isKeywordSaved(listView, item.docId)) {
          if (listView.nightMode) {
            viewHolder.title.setTextColor(Color.rgb(127, 127, 127));
          } else {
            viewHolder.title.setTextColor(Color.rgb(130, 130, 130));
          }

          if (viewHolder.summary != null) {
            viewHolder.summary.setTextColor(Color.rgb(116, 116, 116));
          }
        } else {
          if (listView.nightMode) {
            viewHolder.title.setTextColor(Color.rgb(172, 172, 172));
            if (viewHolder.summary != null) {
              viewHolder.summary.setTextColor(Color.rgb(155, 155, 155));
            }
          } else {
            viewHolder.title.setTextColor(Color.rgb(20, 20, 20));
          }
        }

        viewHolder.source.setText(item.source);
        bindRelatedChannels(item, viewHolder);
        if (NewsListView.isSummaryMode(listView) && viewHolder.summary != null) {
          if (!TextUtils.isEmpty(item.summary)) {
            viewHolder.summary.setVisibility(View.VISIBLE);
            viewHolder.summary.setText(item.summary);
          } else {
            viewHolder.summary.setVisibility(View.GONE);
          }
        }
        // The item's date is formatted together with the server time held in AppState.
        viewHolder.time.setText(DateUtils.formatTime(item.date, parent.getContext(), AppState.getInstance().serverTime));
        // A big image is used only when the item asks for one and has an image. In the other
        // branch, views being hidden also have their image cleared, so a reused row shows no
        // earlier picture.
        if (item.bigImage && item.image != null) {
          viewHolder.newsImage.setVisibility(View.GONE);
          viewHolder.largeImage.setVisibility(View.VISIBLE);
          // add news id to the picture url
          ImageLoader.getInstance().display(viewHolder.largeImage, item.image + "&news_id=" + item.docId, 1);
        } else {
          viewHolder.largeImage.setVisibility(View.GONE);
          ImageLoader.getInstance().clearImage(viewHolder.largeImage);
          if (item.image != null) {
            viewHolder.newsImage.setVisibility(View.VISIBLE);
            // add news id to the picture url
            ImageLoader.getInstance().display(viewHolder.newsImage, item.image + "&news_id=" + item.docId, 3);
          } else {
            viewHolder.newsImage.setVisibility(View.GONE);
            ImageLoader.getInstance().clearImage(viewHolder.newsImage);
          }
        }

        // A liked item shows its count even when the count is 0.
        if (item.likeCount > 0 || item.liked) {
          viewHolder.likeCount.setVisibility(View.VISIBLE);
          viewHolder.likeCount.setText(String.valueOf(item.likeCount));
          NewsListView.updateLikeIcon(listView, viewHolder.likeCount, item.liked);
        } else {
          viewHolder.likeCount.setVisibility(View.GONE);
        }

        // The comment count shows only above 1, so a single comment leaves the label hidden.
        if (item.commentCount > 1) {
          viewHolder.commentCount.setText(String.valueOf(item.commentCount));
          viewHolder.commentCount.setVisibility(View.VISIBLE);
        } else {
          viewHolder.commentCount.setVisibility(View.GONE);
        }

        viewHolder.toggleButton.setOnClickListener(listView.toggleClickListener);
        viewHolder.toggleButton.setTag(R.id.channel_news_normal_item, viewHolder);
        // These two tags give FeedbackToggleListener the holder and the position.
        viewHolder.toggleButton.setTag(R.id.btnToggle, Integer.valueOf(position));
        NewsListView.updateToggleButton(listView, viewHolder.toggleButton, true);

        // The panel is hidden on every binding, since a reused row may have had it open.
        viewHolder.feedback.setVisibility(View.GONE);
        TextView txtLike = (TextView) viewHolder.feedback.findViewById(R.id.txtLike);
        TextView txtUnlike = (TextView) viewHolder.feedback.findViewById(R.id.txtUnlike);
        txtLike.setOnClickListener(listView.feedbackClickListener);
        txtUnlike.setOnClickListener(listView.feedbackClickListener);
        // The panel's plain tag is the position FeedbackButtonListener looks up; the like and
        // dislike views carry the holder it casts from their tag.
        viewHolder.feedback.setTag(Integer.valueOf(position));
        viewHolder.feedback.setTag(R.id.btnToggle, viewHolder.toggleButton);
        txtLike.setTag(viewHolder);
        txtUnlike.setTag(viewHolder);
        // The row's plain tag, read by NewsItemClickListener, is a separate slot from the keyed
        // holder tag set at inflation.
        view.setTag(Integer.valueOf(position));
      }
    }
    return view;
  }
}
