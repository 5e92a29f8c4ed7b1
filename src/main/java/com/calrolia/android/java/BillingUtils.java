/*
 * Reports whether a subscription is active, answering false instead of querying an absent or
 * uninitialised processor or passing an empty product id.
 */
package com.calrolia.android.java;

import com.anjlab.android.iab.v3.BillingProcessor;

public class BillingUtils {

    public static boolean checkIfUserIsSusbcribed(BillingProcessor bp, String productId) {
        if (bp == null || productId == null || productId.length() == 0 || !bp.isInitialized())
            return false;
        return bp.isSubscribed(productId);
    }
}
