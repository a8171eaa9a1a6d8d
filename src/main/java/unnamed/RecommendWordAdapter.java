/*
 * Lays out recommended channel names as rows of tag-like items, packing as many words into each
 * row as fit the screen width. The constructor copies AppState's recommendChannels starting at a
 * random offset and wrapping around. The first getCount call runs refreshLayout, which reads
 * display metrics, scales the paddings and gap, and calls buildLines to fill lines with
 * RecommendLine rows of measured WordItems. getView then builds one horizontal row per line,
 * sizing each TextView to its item's totalWidth and sending clicks to the activity.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.search.SearchChannelActivity;

import java.util.LinkedList;
import java.util.Random;

public class RecommendWordAdapter extends BaseAdapter {

    /**
     * Channels in display order, rotated from AppState.recommendChannels; WordItem.wordIndex is an
     * index into this list.
     */
    LinkedList<Channel> words;
    /**
     * Rows built by buildLines; refreshLayout clears them before rebuilding.
     */
    LinkedList<RecommendLine> lines;

    /**
     * These sizes are unscaled in the constructor; refreshLayout or getView multiplies them by
     * scaledDensity to get pixels.
     */
    int horizontalPadding;
    int itemGap;
    int itemPadding;

    /**
     * Number of rows returned by getCount; buildLines increments it each time it adds a line, so
     * it equals lines.size().
     */
    int rowCount;
    /**
     * Set after the first getCount has built the layout; later calls do not run refreshLayout
     * again.
     */
    boolean loaded;
    /**
     * Pixel width a row may fill: the screen width minus horizontalPadding on both sides.
     */
    int availableWidth;

    /**
     * Null until refreshLayout or getView loads it; measureText reads scaledDensity from it, so
     * buildLines must run after it is set.
     */
    DisplayMetrics metrics;

    final SearchChannelActivity activity;

    public RecommendWordAdapter(SearchChannelActivity activity) {
        this.activity = activity;

        loaded = false;
        rowCount = 0;
        availableWidth = 320;
        horizontalPadding = 15;
        itemGap = 10;
        itemPadding = 15;
        metrics = null;
        words = new LinkedList<Channel>();
        lines = new LinkedList<RecommendLine>();

        Random rand = new Random(System.currentTimeMillis());
        LinkedList<Channel> list = AppState.getInstance().recommendChannels;
        int dataSize = 0;
        if (list != null) {
            dataSize = list.size();
        }

        if (dataSize == 0)
            return; // no data

        // Rotation start; for example, 5 channels and offset 3 give the display order 3, 4, 0, 1,
        // 2.
        int offset =
                Math.abs(rand.nextInt()) % dataSize; // just a random pos
        for (int i = offset; i < dataSize; ++i) {
            words.add(list.get(i));
        }

        for (int i = 0; i < offset; ++i) {
            words.add(list.get(i));
        }

    }

    private int measureText(String txt) {
        Paint pt = new Paint();

        // Text is measured at 15 times scaledDensity, so measured widths follow the user's font
        // scale.
        pt.setTextSize(15.0f * metrics.scaledDensity);
        Rect bound = new Rect();
        pt.getTextBounds(txt, 0, txt.length(), bound);
        // Returns the width of the text bounds; for example, a 60 px word becomes an item 60 + 2 *
        // itemPadding wide.
        return bound.width();
    }

    private void refreshLayout() {
        lines.clear();

        // Metrics are reloaded on each rebuild so the pixel sizes below match the current screen.
        metrics = HipuApplication.getInstance().getDisplayMetrics();

        horizontalPadding = (int) (15 * metrics.scaledDensity);
        itemGap = (int) (10 * metrics.scaledDensity);
        itemPadding = (int) (15 * metrics.scaledDensity);
        // Example: a 1080 px wide screen at scaledDensity 3 gives horizontalPadding 45 and
        // availableWidth 990.
        availableWidth = metrics.widthPixels - horizontalPadding * 2;
        buildLines();
    }

    /**
     * Spreads leftWidth over both sides of every item in the row, repositions the items from x =
     * 0, and gives the rounding remainder to the last item. A negative leftWidth shrinks the pads
     * instead. line.count must be at least 1. Example: 3 items with leftWidth 100 give avgLeft =
     * 100 / 6 = 16, each pad becomes itemPadding + 16, and the remainder of 4 adds 2 to each pad
     * of the last item.
     */
    private void distributeExtraSpace(RecommendLine line, int leftWidth) {
        if (0 == leftWidth)
            return;

        // Integer division truncates toward zero; for example, -10 over 2 items gives avgLeft -2
        // and leaves -2 for the last item.
        int avgLeft = leftWidth / (line.count * 2);

        int newPad = avgLeft + itemPadding;

        WordItem item = null;
        int left = 0;

        for (int i = 0; i < line.items.size(); ++i) {
            item = line.items.get(i);
            item.left = left;
            item.leftPad = newPad;
            item.rightPad = newPad;
            item.right = left + newPad * 2 + item.textWidth;
            left = item.right + itemGap;

            item.totalWidth = item.textWidth + item.leftPad + item.rightPad;
        }

        // adjust last item. to match best alignment
        int extra = leftWidth - line.count * avgLeft * 2;
        // The remainder is split between the last item's pads, with the odd pixel on the right: a
        // remainder of 5 gives +2 on the left and +3 on the right.
        item.leftPad += extra / 2;
        item.rightPad += extra - extra / 2;
        // Only the right edge moves, so the last item widens by the full remainder.
        item.right = item.right + extra;
        item.totalWidth = item.textWidth + item.leftPad + item.rightPad;

        int sumUp = 0;
        for (int i = 0; i < line.count; ++i) {
            sumUp += line.items.get(i).totalWidth;
            if (i < line.count - 1)
                sumUp += itemGap;
        }

    }

    /**
     * Greedy fill. Each word is measured and appended to the current row while it fits. A word
     * that overflows by less than 30 px is kept, and the row is squeezed and closed. A word wider
     * than the whole width takes a row alone. Otherwise the row is closed, its free space is
     * spread, and the same word is tried again on a new row.
     */
    private void buildLines() {

        WordItem item = null;
        RecommendLine line = null;

        int lineWidth = 0; // used horizontal space
        boolean createNewLine = true;

        rowCount = 0;

        // A row still open when the words run out is never passed to distributeExtraSpace, so it
        // keeps the default paddings and stays left-aligned.
        for (int i = 0; i < words.size(); ++i) {

            if (createNewLine) {
                // create a new line
                line = new RecommendLine(this);
                lines.add(line);
                createNewLine = false;
                ++rowCount;

                lineWidth = 0;
            }

            String word = words.get(i).name;
            item = new WordItem(this);
            item.wordIndex = i;
            item.textWidth = measureText(word);
            item.leftPad = itemPadding;
            item.rightPad = itemPadding;
            item.totalWidth = item.textWidth + item.leftPad + item.rightPad;

            // Example: availableWidth 990, lineWidth 400, item width 120 and gap 30 give
            // requiredSpan 550 and extra 440, so the item joins the row.
            int requiredSpan = lineWidth + item.totalWidth + itemGap;
            if (line.count < 1) {
                requiredSpan = lineWidth + item.totalWidth;
            }

            int extra = availableWidth - requiredSpan;
            if (extra >= 0) {
                // normal case, just add this to current line
                line.items.add(item);
                ++line.count;
                if (line.count == 1) {
                    line.startIndex = item.wordIndex;
                    lineWidth = item.totalWidth;
                } else {
                    lineWidth += item.totalWidth + itemGap;
                }
            } else if (extra < 0 && extra > -30) {
                // slightly too wide: keep it and squeeze the paddings
                line.items.add(item);
                ++line.count;
                if (line.count == 1) {
                    line.startIndex = item.wordIndex;
                }

                // extra is between -29 and -1 here, so each pad shrinks; for example, -12 over 3
                // items gives avgLeft -2 and leaves nothing for the last item.
                distributeExtraSpace(line, extra);
                createNewLine = true;
            } else if (item.totalWidth > availableWidth && line.count == 0) {
                // force this large item into a single line
                ++line.count;
                line.items.add(item);
                if (line.count == 1) {
                    line.startIndex = item.wordIndex;
                }
                // The oversized item keeps its full width, which is wider than availableWidth, and
                // its row is closed at once.
                createNewLine = true;
            } else {
                // current line is full: distribute its remaining space
                // and retry the current item on the next line
                extra = availableWidth - lineWidth;
                // Spreads the row's unused width; for example, availableWidth 990 and lineWidth
                // 900 add 90 in total to the row's pads.
                distributeExtraSpace(line, extra);

                createNewLine = true;
                // Steps back so the loop reads the same word again to start the new row. This
                // cannot repeat forever, because a word on an empty row always takes one of the
                // first three branches.
                --i;
            }
        }

    }

    @Override
    public int getCount() {
        // The layout is built lazily when the list first asks for the count.
        if (loaded == false) {
            refreshLayout();
            loaded = true;
        }

        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object; each item view carries its Channel as a tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If metrics is still null, the pixel sizes are scaled here as refreshLayout would scale
        // them, without rebuilding lines.
        if (null == metrics) {
            metrics = HipuApplication.getInstance().getDisplayMetrics();
            horizontalPadding = (int) (15 * metrics.scaledDensity);
            itemGap = (int) (10 * metrics.scaledDensity);
            itemPadding = (int) (15 * metrics.scaledDensity);
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout line = null;
        if (null != convertView) {
            line = (LinearLayout) convertView;
            // A recycled row is emptied first, because its old item views belonged to another
            // line.
            line.removeAllViews();
        } else {
            line = (LinearLayout) inflater.inflate(R.layout.recommend_word_line, parent, false);
        }

        RecommendLine ln = lines.get(position);

        if (null == ln) {
            return null;
        }

        for (int i = 0; i < ln.count; ++i) {
            WordItem item = ln.items.get(i);
            TextView itemView = (TextView) inflater.inflate(R.layout.recommend_word_item, line,
                    false);
            itemView.setText(words.get(item.wordIndex).name);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // The width comes from the layout pass, so the row reproduces the packed and padded
            // widths.
            lp.width = item.totalWidth;

            itemView.setLayoutParams(lp);
            // Each item view carries its Channel as a tag and reports its clicks to the activity.
            itemView.setTag(words.get(item.wordIndex));

            // set Night Mode
            if (SearchChannelActivity.isNightMode(activity)) {
                itemView.setTextColor(Color.rgb(0xAC, 0xAC, 0xAC));
                itemView.setBackgroundResource(R.drawable.selector_recommend_tag_bg_nt);
            }

            line.addView(itemView);

            itemView.setOnClickListener(activity);
        }

        return line;
    }

}
