/*
 * Reads one page element from JSON: its type, a rectangle given as x, y, width and height, and a
 * URL.
 */
package com.calrolia.android.pojo;

import org.json.JSONObject;

public class Elements_pojo {
    private String elementType;
    private float x, y, width, height;
    private String url;

    public Elements_pojo(JSONObject el) {
        elementType = el.optString("type");
        // optDouble falls back to 0, so a missing or non-numeric coordinate or size becomes 0.
        x = (float) el.optDouble("x", 0);
        y = (float) el.optDouble("y", 0);
        width = (float) el.optDouble("width", 0);
        height = (float) el.optDouble("height", 0);
        // optString returns an empty string for a missing url, so getUrl is never null for
        // elements built here.
        url = el.optString("url");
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
