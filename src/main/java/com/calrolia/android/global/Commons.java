/*
 * Shared string keys for bundles, intent extras, preferences and JSON fields, plus the default
 * sync interval, so every file uses the same literals.
 */
package com.calrolia.android.global;

public class Commons {
    public static final String ID = "id";
    public static final String COLLECTION = "collection";
    public static final String SECTIONS = "sections";
    public static final String STYLES = "styles";
    public static final String DOCUMENTS = "documents";
    public static final String DOCUMENTVIEW = "documentview";
    public static final String DOCUMENT = "document";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String ACCESS_TAGS = "access_tags";
    public static final String KIOSK_ID = "kiosk_id";
    public static final String URL = "url";
    public static final String USERNAME = "username";
    public static final String ALREADY_SUBSCRIPTION = "already_subscription";
    public static final String OBJECT = "object";
    public static final String TITLE = "title";
    public static final String PDF = "pdf";
    /**
     * 15 minutes in milliseconds: 15 × 60 × 1000 = 900000. The L suffix makes the product a long.
     */
    public static final long SYNC_INTERVAL_DEFAULT = 15 * 60 * 1000L;
}
