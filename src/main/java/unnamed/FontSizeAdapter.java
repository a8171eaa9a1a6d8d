/*
 * Adapter for a four-row single-choice list of font sizes. Each row's label is drawn at 15, 17, 20
 * or 23 and gets an on or off check mark depending on whether its position equals the account's
 * stored fontSize.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.widgets.FontSizeSelectListView;

public class FontSizeAdapter extends BaseAdapter {

    public FontSizeAdapter(FontSizeSelectListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        View view = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        CheckedTextView tv = (CheckedTextView)view.findViewById(android.R.id.text1);
        switch (position) {
            case 0:
                tv.setText(R.string.font_size_small);
                tv.setTextSize(15);
                break;
            case 1:
                tv.setText(R.string.font_size_middle);
                tv.setTextSize(17);
                break;
            case 2:
                tv.setText(R.string.font_size_large);
                tv.setTextSize(20);
                break;
            case 3:
                tv.setText(R.string.font_size_super_large);
                tv.setTextSize(23);
                break;
        }
        // The account's fontSize is compared as a row index, so 0 to 3 check the small, middle,
        // large or super large row. Any other value leaves every row unchecked.
        if (position == AppState.getInstance().getAccount().fontSize) {
            tv.setCheckMarkDrawable(R.drawable.keyword_on);
        } else {
            tv.setCheckMarkDrawable(R.drawable.keyword_off);
        }
        return view;
    }
    final FontSizeSelectListView listView;
}
