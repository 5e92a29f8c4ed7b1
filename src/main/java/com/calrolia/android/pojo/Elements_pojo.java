package com.calrolia.android.pojo;

import org.json.JSONObject;

/** One page element (e.g. a link box) of a document; page is 1-based. */
public class Elements_pojo {
    private int page;
    private String elementType;
    private float x, y, width, height;
    private String url;

    public Elements_pojo(int page, JSONObject el) {
        this.page = page;
        elementType = el.optString("type");
        x = (float) el.optDouble("x", 0);
        y = (float) el.optDouble("y", 0);
        width = (float) el.optDouble("width", 0);
        height = (float) el.optDouble("height", 0);
        url = el.optString("url");
    }

    public int getPage() {
        return page;
    }

    public String getElementType() {
        return elementType;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
