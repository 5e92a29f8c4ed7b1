/*
 * Shows each document as one list row with its document title, through TitleAdapter.
 */
package com.calrolia.android.adapter;

import android.content.Context;

import com.calrolia.android.pojo.Documents_pojo;

import java.util.List;

public class SearchAdapter extends TitleAdapter<Documents_pojo> {

    public SearchAdapter(Context context, List<Documents_pojo> docs_list) {
        super(context, docs_list);
    }

    @Override
    String title(Documents_pojo item) {
        return item.getDocument_title();
    }
}
