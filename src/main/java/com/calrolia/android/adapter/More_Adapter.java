package com.calrolia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolia.android.R;
import com.calrolia.android.pojo.Collection_pojo;

import java.util.List;

/** One title row per collection. */
public class More_Adapter extends BaseAdapter {
    private final Context context;
    private final List<Collection_pojo> collections_list;

    public More_Adapter(Context context, List<Collection_pojo> collections_list) {
        this.context = context;
        this.collections_list = collections_list;
    }

    @Override
    public int getCount() {
        return collections_list == null ? 0 : collections_list.size();
    }

    @Override
    public Object getItem(int position) {
        return collections_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_row_title)).setText(collections_list.get(position).getTitle());
        return convertView;
    }
}
