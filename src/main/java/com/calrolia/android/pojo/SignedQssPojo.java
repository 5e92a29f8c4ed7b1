/*
 * Mutable holder of a key and a value tied to a document id. All three are null until set, and
 * nothing here checks or combines them.
 */
package com.calrolia.android.pojo;

public class SignedQssPojo {
    private String key;
    private String value;
    private String document_id;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }
}
