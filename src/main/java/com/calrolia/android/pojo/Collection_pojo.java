/*
 * Holds one collection read from JSON, plus the time the caller stamps on it and whether its tab
 * is shown.
 */
package com.calrolia.android.pojo;

import org.json.JSONObject;

public class Collection_pojo {
    private String collection_id;
    private String title;
    private String collection_type;
    private String url;
    private int sorting;
    private long collection_timestamp;
    /**
     * Starts true; only setTab_show changes it.
     */
    private boolean tab_show = true;

    /**
     * Missing keys become empty strings and a sorting value of 0. The timestamp comes from the
     * caller, not from the JSON.
     */
    public Collection_pojo(JSONObject json, long timestamp) {
        collection_id = json.optString("id");
        title = json.optString("title");
        collection_type = json.optString("collection_type");
        url = json.optString("url");
        sorting = json.optInt("sorting");
        collection_timestamp = timestamp;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCollection_type() {
        return collection_type;
    }

    public String getUrl() {
        return url;
    }

    public int getSorting() {
        return sorting;
    }

    public long getCollection_timestamp() {
        return collection_timestamp;
    }

    public boolean isTab_show() {
        return tab_show;
    }

    public void setTab_show(boolean tab_show) {
        this.tab_show = tab_show;
    }
}
