/*
 * Holds a section's two colour strings read from a styles JSON object, plus section and collection
 * ids that the caller sets afterwards.
 */
package com.calrolia.android.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionUiPojo {
    private String section_id;
    private String collection_id;
    private String background_color = "";
    private String title_color = "";

    /**
     * optString never throws, so missing colour keys give empty strings. The ids stay null until
     * their setters run.
     */
    public SectionUiPojo(JSONObject styles) throws JSONException {
        background_color = styles.optString("background_color");
        title_color = styles.optString("title_color");
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getTitle_color() {
        return title_color;
    }
}
