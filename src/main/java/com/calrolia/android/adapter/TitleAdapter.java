/*
 * Shared row adapter: each item becomes one item_list_row TextView whose text comes from the
 * subclass's title instead of the item's toString.
 */
package com.calrolia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolia.android.R;

import java.util.List;

/** One title row per item. */
abstract class TitleAdapter<T> extends ArrayAdapter<T> {

    TitleAdapter(Context context, List<T> list) {
        super(context, R.layout.item_list_row, list);
    }

    abstract String title(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because ArrayAdapter given only a layout id needs that layout to be a
        // TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(title(getItem(position)));
        return row;
    }
}
