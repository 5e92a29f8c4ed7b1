/*
 * Shows each collection as one list row with its title, through TitleAdapter.
 */
package com.calrolia.android.adapter;

import android.content.Context;

import com.calrolia.android.pojo.Collection_pojo;

import java.util.List;

public class More_Adapter extends TitleAdapter<Collection_pojo> {

    public More_Adapter(Context context, List<Collection_pojo> collections_list) {
        super(context, collections_list);
    }

    @Override
    String title(Collection_pojo item) {
        return item.getTitle();
    }
}
