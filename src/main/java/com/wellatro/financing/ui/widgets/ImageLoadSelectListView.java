package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import unnamed.ImageLoadModeAdapter;

/**
 * List of the image loading modes, like FontSizeSelectListView; the adapter is created when the
 * field is initialised, before the constructor body runs.
 */
public class ImageLoadSelectListView extends ListView {
    public ImageLoadSelectListView(Context context) {
        super(context);
        // adapter must stay an initialised field; a field assigned in the body would still be null
        // here.
        setAdapter(adapter);
    }

    BaseAdapter adapter = new ImageLoadModeAdapter(this);
}
