/*
 * Bridges billing library callbacks to a BillingProcessorInterface supplied by the caller,
 * forwarding each of the four events unchanged. It also offers helpers that query or start
 * purchases and subscriptions on a given processor. Every helper ignores a null or empty product
 * id: the queries return false and the launchers do nothing.
 */
package com.calrolia.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrolia.android.interfaces.BillingProcessorInterface;

public class BillingPurchase implements BillingProcessor.IBillingHandler {
    Activity activity;
    BillingProcessorInterface billingProcessorInterface;

    public BillingPurchase(BillingProcessorInterface billingProcessorInterface, Activity activity) {
        this.activity = activity;
        this.billingProcessorInterface = billingProcessorInterface;
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        billingProcessorInterface.onProductPurchased(productId, details);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        billingProcessorInterface.onPurchaseHistoryRestored();
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        billingProcessorInterface.onBillingError(errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
        billingProcessorInterface.onBillingInitialized();
    }

    public static boolean isSubscribe(String productId, BillingProcessor billingProcessor) {
        boolean isSubscribe = false;
        // Only the id is checked here, so the processor must be non-null whenever the id is
        // non-empty.
        if (productId != null && productId.length() != 0)
            isSubscribe = billingProcessor.isSubscribed(productId);
        return isSubscribe;
    }

    public static boolean isPurchase(String productId, BillingProcessor billingProcessor) {
        boolean isPurchase = false;
        // Unlike isSubscribe, a null processor also yields false here.
        if (productId != null && productId.length() != 0 && billingProcessor != null)
            isPurchase = billingProcessor.isPurchased(productId);
        return isPurchase;
    }

    public static void PurchaseItem(Activity activity, String productId, BillingProcessor billingProcessor) {
        if (productId != null && productId.length() != 0) {
            // The purchase outcome does not come back from this call; it arrives later through the
            // handler callbacks.
            billingProcessor.purchase(activity, productId);
        }

    }

    public void subscribeItem(Activity activity, String productId, BillingProcessor billingProcessor) {
        if (productId != null && productId.length() != 0) {
            billingProcessor.subscribe(activity, productId);
        }
    }


}
