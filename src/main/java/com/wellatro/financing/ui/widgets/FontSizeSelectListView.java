/*
 * ListView that installs a FontSizeAdapter built for itself; the field initializer runs right
 * after super(), so adapter is non-null before setAdapter.
 */
package com.wellatro.financing.ui.widgets;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import unnamed.FontSizeAdapter;

public class FontSizeSelectListView extends ListView {
    public FontSizeSelectListView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    BaseAdapter adapter = new FontSizeAdapter(this);
}
