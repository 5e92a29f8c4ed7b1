/*
 * Describes a subscription offer read from JSON, with a subscribed flag that the app sets later.
 */
package com.calrolia.android.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription_pojo {
    private String subscriptionId = "";
    private String title = "";
    private String gp_product_id = "";
    private String price = "";
    /**
     * False until setSubscribed is called; it is not read from JSON.
     */
    private boolean subscribed;

    /**
     * Leaves every text field empty and subscribed false.
     */
    public Subscription_pojo() {
    }

    /**
     * id is required, and a missing id throws JSONException. The other keys default to empty
     * strings.
     */
    public Subscription_pojo(JSONObject json) throws JSONException {
        subscriptionId = json.getString("id");
        title = json.optString("title");
        gp_product_id = json.optString("gp_product_id");
        price = json.optString("price");
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the constructors, these setters store null as given.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getGp_product_id() {
        return gp_product_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
