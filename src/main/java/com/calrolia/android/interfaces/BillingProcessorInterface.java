/*
 * Callbacks for billing events: a finished purchase with its transaction details, restored
 * history, errors with their code and cause, and initialisation.
 */
package com.calrolia.android.interfaces;

import com.anjlab.android.iab.v3.TransactionDetails;

public interface BillingProcessorInterface {

    void onProductPurchased(String productId, TransactionDetails details);

    void onPurchaseHistoryRestored();

    void onBillingError(int errorCode, Throwable error);

    void onBillingInitialized();
}
