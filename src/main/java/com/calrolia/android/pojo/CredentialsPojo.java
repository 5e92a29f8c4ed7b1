/*
 * Immutable pair of a server URL and a kiosk id, both fixed at construction and possibly null.
 */
package com.calrolia.android.pojo;

public class CredentialsPojo {
    private String url;
    private String kiosk_id;

    public CredentialsPojo(String url, String kiosk_id) {
        this.url = url;
        this.kiosk_id = kiosk_id;
    }

    public String getUrl() {
        return url;
    }

    public String getKiosk_id() {
        return kiosk_id;
    }
}
