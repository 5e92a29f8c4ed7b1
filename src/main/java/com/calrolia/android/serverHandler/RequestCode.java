/*
 * Tags a request so one shared result callback can tell which call answered.
 */
package com.calrolia.android.serverHandler;

public enum RequestCode {
    Subscription, getDocument, accessTags, Synchronizing, getDocumentElements, purchase
}
