/*
 * Builds every kiosk endpoint from one root made of the base URL plus the kiosk id. The minified
 * documents URL takes both as arguments; the other builders read them from the server-host
 * SharedPreferences under Commons.URL and Commons.KIOSK_ID. Path ids are appended as given, and
 * only the purchase query values are URL-encoded.
 */
package com.calrolia.android.serverHandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Kiosk server URLs: saved (or given) base URL + kiosk id + path. */
public class App_Url {

    /**
     * Reads no preferences, so it works with a base URL and kiosk id that have not been stored
     * yet.
     */
    public static String getDocumentUrlMinified(String baseUrl, String kioskId) {
        return kioskUrl(baseUrl, kioskId) + "/documents?minified=1";
    }

    public static String getCollectionUrl(Context context, String collectionId) {
        return kioskUrl(context) + "/collections/" + collectionId;
    }

    /**
     * Example: root 'base/k7' with collection c1, section s1 and document d1 gives
     * 'base/k7/collections/c1/sections/s1/documents/d1'.
     */
    public static String getFullDocumentUrl(Context context, String collectionId, String sectionId, String documentId) {
        return getCollectionUrl(context, collectionId) + "/sections/" + sectionId + "/documents/" + documentId;
    }

    public static String getSubscriptionUrl(Context context) {
        return kioskUrl(context) + "/subscriptions";
    }

    public static String accesstagsUrl(Context context) {
        return kioskUrl(context) + "/accesstags";
    }

    public static String getPurchaseUrl(Context context, String productId, String orderId) {
        return kioskUrl(context) + "/purchases?product_id=" + encode(productId) + "&order_id=" + encode(orderId);
    }

    private static String kioskUrl(Context context) {
        SharedPreferences prefs = Global_function.getDataFromServerHost(context);
        // Missing preferences give empty strings, so the root becomes just '/'.
        return kioskUrl(prefs.getString(Commons.URL, ""), prefs.getString(Commons.KIOSK_ID, ""));
    }

    private static String kioskUrl(String baseUrl, String kioskId) {
        // Adds one separating slash unless the base already ends with one: 'base' and 'base/' both
        // give 'base/k7'.
        return (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + kioskId;
    }

    private static String encode(String value) {
        try {
            // Spaces become '+' and reserved characters become %XX, so an order id such as 'a&b'
            // is sent as 'a%26b' and cannot add a query parameter. UTF-8 is a required charset, so
            // the catch is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
