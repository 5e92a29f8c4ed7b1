package com.calrolia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolia.android.R;
import com.calrolia.android.pojo.Documents_pojo;

import java.util.List;

/** One title row per matching document. */
public class SearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<Documents_pojo> docs_list;

    public SearchAdapter(Context context, List<Documents_pojo> docs_list) {
        this.context = context;
        this.docs_list = docs_list;
    }

    @Override
    public int getCount() {
        return docs_list == null ? 0 : docs_list.size();
    }

    @Override
    public Object getItem(int position) {
        return docs_list.get(position);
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
        ((TextView) convertView.findViewById(R.id.tv_row_title)).setText(docs_list.get(position).getDocument_title());
        return convertView;
    }
}
