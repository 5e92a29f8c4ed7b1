/*
 * Mutable holder that pairs a document id with a raw JSON string. Both stay null until their
 * setters are called, and nothing here parses the string.
 */
package com.calrolia.android.pojo;

public class ElementsJsonPojo {
    private String document_id;
    private String json_result;

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getJson_result() {
        return json_result;
    }

    public void setJson_result(String json_result) {
        this.json_result = json_result;
    }
}
